package dev.ralrarex.hitsounds;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in game with the mod as stubs/bin/game does, in a fresh game directory, gives
 * it the player's actions on standard input and returns all it printed.
 */
final class Game {
    static final Path FIXTURES = Path.of("src/test/resources").toAbsolutePath();

    final Path dir;
    final Path sounds;
    final Map<String, String> env = new HashMap<>(Map.of("ALSOFT_DRIVERS", "null"));

    Game(Path dir) throws IOException {
        this.dir = dir;
        this.sounds = Files.createDirectories(dir.resolve("config/kairoshitsounds/sounds"));
    }

    /** Copies test fixtures into the sounds folder. */
    Game sounds(String... fixtures) throws IOException {
        for (String f : fixtures) Files.copy(FIXTURES.resolve(f), sounds.resolve(f));
        return this;
    }

    Game config(String json) throws IOException {
        Files.writeString(dir.resolve("config/kairoshitsounds/config.json"), json);
        return this;
    }

    String config() throws IOException {
        return Files.readString(dir.resolve("config/kairoshitsounds/config.json")).replaceAll("\\s", "");
    }

    String run(String... actions) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Launcher")
                .directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("PATH", Path.of("stubs/bin").toAbsolutePath() + ":" + System.getenv("PATH"));
        pb.environment().put("DISPLAY", ":0");
        pb.environment().putAll(env);
        Process p = pb.start();
        CompletableFuture.delayedExecutor(90, TimeUnit.SECONDS).execute(p::destroyForcibly);
        try (OutputStream in = p.getOutputStream()) {
            in.write((String.join("\n", actions) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** Has OpenAL Soft's wave driver write all that is played to this file. */
    Game playedTo(Path wav) throws IOException {
        env.put("ALSOFT_DRIVERS", "wave");
        env.put("ALSOFT_CONF", Files.writeString(dir.resolve("alsoft.conf"), "[wave]\nfile = " + wav + "\n").toString());
        return this;
    }

    /** How many bytes of the played samples are not silence. */
    static int sounding(Path wav) throws IOException {
        byte[] bytes = Files.readAllBytes(wav);
        int n = 0;
        for (int i = 100; i < bytes.length; i++) if (bytes[i] != 0) n++;
        return n;
    }
}
