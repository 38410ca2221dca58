package dev.ralrarex.hitsounds;

import dev.ralrarex.hitsounds.audio.AudioPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Sound File Import: open the OS file picker (native dialog via tinyfd, filtered to
 * audio files), then copy the chosen audio file into sounds/ — ready to appear in
 * every sound list.
 *
 * <p>Threading: the blocking TinyFileDialogs call runs in its own daemon thread so the
 * game client isn't blocked; results are handed back on the client thread.</p>
 */
public class SoundImporter {

    /** Opens the file picker (async). onDone(newFileName) runs on the client thread with the
     *  file name of the imported (or reused) sound. */
    public static void pick(Consumer<String> onDone) {
        // The file dialog blocks until the user answers, so it runs here and never on the client
        // thread; every result goes back through Minecraft.execute.
        Thread t = new Thread(() -> {
            String pathStr;
            try (MemoryStack s = MemoryStack.stackPush()) {
                PointerBuffer filters = s.mallocPointer(3);
                filters.put(s.UTF8("*.mp3"));
                filters.put(s.UTF8("*.wav"));
                filters.put(s.UTF8("*.ogg"));
                // flip sets the limit to the three patterns just written, so tinyfd reads exactly
                // three filters.
                filters.flip();
                pathStr = TinyFileDialogs.tinyfd_openFileDialog(
                        "Choose a sound (MP3, WAV or OGG)", "", filters, "Audio files", false);
            } catch (Throwable th) {
                DebugLog.add("IMPORT failed: file picker error " + th.getClass().getSimpleName());
                return;
            }
            // A null path means the dialog was closed without a choice.
            if (pathStr == null) {
                DebugLog.add("IMPORT cancelled");
                return;
            }

            try {
                Path src = Paths.get(pathStr);
                // Characters outside letters, digits, space and ". _ ( ) -" become '_', for
                // example "hit#1.mp3" becomes "hit_1.mp3"; path separators are replaced too.
                String name = sanitize(src.getFileName().toString());
                // A name with no '.' makes substring(-1) throw, and the outer catch logs it as
                // "IMPORT failed".
                String ext = name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT);
                if (!ext.equals(".mp3") && !ext.equals(".wav") && !ext.equals(".ogg")) {
                    DebugLog.add("IMPORT rejected: not mp3/wav/ogg");
                    return;
                }
                // Reject files larger than 20 MB
                if (Files.size(src) > 20L * 1024 * 1024) {
                    DebugLog.add("IMPORT rejected: larger than 20 MB");
                    return;
                }
                Files.createDirectories(HitSoundsConfig.SOUNDS_DIR);
                Path dest = HitSoundsConfig.SOUNDS_DIR.resolve(name);

                // Same-content detection: if an identical file (same size + MD5) already exists
                // in the library, don't copy a duplicate — reuse the already existing file.
                Path existing = findSameContent(src);
                if (existing != null) {
                    Minecraft.getInstance().execute(() -> {
                        DebugLog.add("IMPORT: already in library -> reused " + existing.getFileName());
                        onDone.accept(existing.getFileName().toString());
                    });
                    return;
                }

                // Avoid overwrite: "file (2).ext", "file (3).ext", ...
                int n = 2;
                // The base always comes from the original name, so suffixes don't stack:
                // "hit.mp3", then "hit (2).mp3", then "hit (3).mp3".
                while (Files.exists(dest)) {
                    String base = name.substring(0, name.lastIndexOf('.'));
                    dest = HitSoundsConfig.SOUNDS_DIR.resolve(base + " (" + n + ")" + ext);
                    n++;
                }
                // Without REPLACE_EXISTING, a file that appears after the exists check makes copy
                // throw instead of overwriting.
                Files.copy(src, dest, StandardCopyOption.COPY_ATTRIBUTES);
                final Path finalDest = dest;
                // Test decode, then hand the new name to the UI
                Minecraft.getInstance().execute(() -> {
                    // Decoding runs on the client thread; on failure the copy is deleted and
                    // onDone is never called.
                    if (AudioPlayer.load(finalDest)) {
                        DebugLog.add("IMPORT ok: " + finalDest.getFileName());
                        onDone.accept(finalDest.getFileName().toString());
                    } else {
                        DebugLog.add("IMPORT decode FAILED: " + finalDest.getFileName());
                        try { Files.deleteIfExists(finalDest); } catch (Exception ignored) {}
                    }
                });
            } catch (Throwable th) {
                DebugLog.add("IMPORT failed: " + th.getClass().getSimpleName());
            }
        }, "ralrarex-sound-picker");
        // Daemon, so an open dialog doesn't keep the JVM alive when the game exits.
        t.setDaemon(true);
        t.start();
    }

    /** Finds an existing file in the library with identical content (same size first — cheap —
     *  and only then MD5). null if not in library. */
    private static Path findSameContent(Path src) {
        try {
            long size = Files.size(src);
            byte[] srcHash = null;
            try (var stream = Files.list(HitSoundsConfig.SOUNDS_DIR)) {
                for (Path candidate : stream.toList()) {
                    // Only regular files are compared; subdirectories are skipped.
                    if (!Files.isRegularFile(candidate)) continue;
                    if (Files.size(candidate) != size) continue;
                    // The source is hashed lazily, only once a candidate with the same size
                    // exists, and at most once.
                    if (srcHash == null) srcHash = md5(src);
                    if (Arrays.equals(srcHash, md5(candidate))) return candidate;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static byte[] md5(Path p) throws Exception {
        // Reads the whole file into memory; sources are at most 20 MB because of the size check.
        return MessageDigest.getInstance("MD5").digest(Files.readAllBytes(p));
    }

    private static String sanitize(String s) {
        return s.replaceAll("[^a-zA-Z0-9 ._()\\-]", "_");
    }
}
