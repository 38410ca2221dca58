/*
 * Each test sets up a Game in a fresh temporary directory, seeds the sound files and the config
 * JSON, runs a script of player actions and then checks three things: the printed output, the
 * saved config and the contents of the sounds folder. lastScreen and results parse that output.
 * lastScreen takes the final "screen:" frame and results takes the outcome of each "sound" line.
 * The tests share no state. A test that needs several games uses a subdirectory of its own
 * temporary directory for each one.
 */
package dev.ralrarex.hitsounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs a player reaches through the settings screens, each run in the stand-in game. */
class SettingsJobsTest {
    /**
     * This action presses the mod's key binding, whose id also appears in the key registration
     * line checked below.
     */
    private static final String OPEN = "press key.kairoshitsounds.open";

    /**
     * JUnit makes a new empty directory for each test, and Game uses it as the game directory.
     */
    @TempDir
    Path dir;

    /** What the last frame showed of the open screen. */
    static String lastScreen(String out) {
        // Everything from the last "screen:" marker to the end is taken, so the frame printed last
        // wins. If no frame was printed, lastIndexOf gives -1 and substring throws.
        return out.substring(out.lastIndexOf("screen:"));
    }

    /** The result of each sound played, in order. */
    static List<String> results(String out) {
        // The text after the first "-> " is taken, so a line ending in "-> STARTED" yields
        // "STARTED". The list keeps the order in which the sounds were played.
        return out.lines().filter(l -> l.startsWith("sound ")).map(l -> l.substring(l.indexOf("-> ") + 3)).toList();
    }

    @Test
    void modLoadsConfigKeyAndMixins() throws Exception {
        // A cancelled totem sound at the player's own position shows that the config entry was
        // read and that the sound hook ran.
        String out = new Game(dir).sounds("hit.wav").config("{\"totemPop\": {\"file\": \"hit.wav\"}}")
                .run("sound minecraft:item.totem.use 0 0 0");
        assertTrue(out.contains("key key.kairoshitsounds.open unbound in kairoshitsounds:main"), out);
        assertEquals(List.of("NOT_STARTED"), results(out));
    }

    @Test
    void malformedConfigGivesDefaults() throws Exception {
        // The JSON is cut off mid-value. Loading therefore falls back to defaults with no file in
        // any slot, and the vanilla sound goes ahead.
        String out = new Game(dir).sounds("hit.wav").config("{\"totemPop\": {\"file\": ")
                .run("sound minecraft:item.totem.use 0 0 0");
        assertTrue(out.contains("TOTEM d=0.0 OWN -> no sound set"), out);
        assertEquals(List.of("STARTED"), results(out));
    }

    @Test
    void keyOpensAFreshSettingsScreenEachPress() throws Exception {
        // The search text is a field of the screen instance. The second press must therefore show
        // an empty search and the Hit row that "crit" had filtered out.
        String out = new Game(dir).run(OPEN, "type crit", OPEN);
        assertTrue(out.contains("screen: none"), out);
        String screen = lastScreen(out);
        assertTrue(screen.startsWith("screen: Custom Hitsounds") && screen.contains("[Search: ]")
                && screen.contains("[Hit: none]"), screen);
    }

    @Test
    void modMenuOpensSettingsAndDoneClosesThem() throws Exception {
        // Done sets the screen to null, which the frame prints as "screen: none".
        String out = new Game(dir).run("modmenu", "click Done");
        assertTrue(out.contains("screen: Custom Hitsounds"), out);
        assertTrue(lastScreen(out).startsWith("screen: none"), out);
    }

    @Test
    void searchShowsMatchingSlotsInTwoColumns() throws Exception {
        // "block" matches three names in list order: Shield Block, Block Place, Block Break. With
        // half = (3 + 1) / 2 = 2, the left column takes the first two and the right column takes
        // Block Break. The frame prints row by row, so Shield Block and Block Break share the
        // first line.
        String screen = lastScreen(new Game(dir).run(OPEN, "type block"));
        assertTrue(screen.contains("  [Shield Block: none] [Play] [X] [Block Break: none] [Play] [X]\n"
                + "  [Block Place: none] [Play] [X]\n"), screen);
        assertFalse(screen.contains("Hit:"), screen);
    }

    @Test
    void previewThenClearASlot() throws Exception {
        Game game = new Game(dir).sounds("hit.wav").config("{\"hit\": {\"file\": \"hit.wav\"}}");
        // The first Play loads hit.wav. X then empties the slot and reopens the screen, so the
        // second Play finds no file and logs instead.
        String out = game.run(OPEN, "click Play", "click X", "click Play");
        assertTrue(out.contains("Loaded sound hit.wav"), out);
        assertTrue(out.contains("PREVIEW: no sound set for Hit"), out);
        assertTrue(lastScreen(out).contains("[Hit: none]"), out);
        // Game.config strips all whitespace, so the expected JSON fragment is written without
        // spaces.
        assertTrue(game.config().contains("\"hit\":{\"enabled\":true,\"file\":\"\""), game.config());
    }

    @Test
    void damageSoundsToggleIsSavedAtOnce() throws Exception {
        Game game = new Game(dir);
        // One click flips the setting from its default of on to muted. Reading the file after the
        // process has ended proves the save happened on the click itself.
        String out = game.run(OPEN, "click Damage Sounds");
        assertTrue(lastScreen(out).contains("[Damage Sounds: OFF (muted)]"), out);
        assertTrue(game.config().contains("\"muteDamageSounds\":true"), game.config());
    }

    @Test
    void recordFromTheMicrophone() throws Exception {
        Game game = new Game(dir);
        // Because "Recording 1.wav" already exists, the new capture must take the next free
        // number.
        Files.copy(Game.FIXTURES.resolve("hit.wav"), game.sounds.resolve("Recording 1.wav"));
        game.env.put("STANDIN_MIC", Game.FIXTURES.resolve("hit.wav").toString());
        // The second click lands in the first 400 ms of the capture and is ignored.
        String out = game.run(OPEN, "click Record", "wait 200", "wait 2000", "wait 900",
                "click Recording", "wait 700", "click Recording", "wait 600");
        assertTrue(out.contains("[Recording in 3...]") && out.contains("[Recording in 1...]"), out);
        assertTrue(out.contains("RECORD saved: Recording 2.wav"), out);
        Path saved = game.sounds.resolve("Recording 2.wav");
        // At least the 0.7 s between the clicks, 16-bit mono at 44.1 kHz.
        assertTrue(Files.size(saved) > 60_000, "size " + Files.size(saved));
        assertTrue(lastScreen(out).contains("[Record New Sound (Mic)]"), out);
    }

    @Test
    void recordWithoutAMicrophone() throws Exception {
        // With no STANDIN_MIC set, the 3300 ms wait outlasts the countdown and reaches the capture
        // attempt.
        String out = new Game(dir).run(OPEN, "click Record", "wait 3300");
        assertTrue(out.contains("RECORD failed: no microphone available"), out);
    }

    @Test
    void pickerListsSoundFilesSortedSevenAPage() throws Exception {
        Game game = new Game(dir);
        // Eight files carry sound extensions in mixed case, and notes.txt must never be listed.
        // The names sort case-insensitively as a, B, c, D and so on.
        for (String name : List.of("a.mp3", "B.wav", "c.ogg", "D.MP3", "e.wav", "f.ogg", "g.mp3", "H.wav", "notes.txt")) {
            Files.createFile(game.sounds.resolve(name));
        }
        String out = game.run(OPEN, "click Hit", "click >");
        // The slice runs from the first picker frame up to the last frame, so it holds page one
        // before ">" was clicked.
        String first = out.substring(out.indexOf("screen: Choose sound for Hit"), out.lastIndexOf("screen:"));
        // The regex drops everything up to the search row, so the check starts at the first file
        // row. Seven rows fill page one of two.
        assertTrue(first.replaceAll("(?s).*?\\[Search: ]\n", "").startsWith("  [a.mp3] [Play] [Del]\n  [B.wav] [Play] [Del]\n"
                + "  [c.ogg] [Play] [Del]\n  [D.MP3] [Play] [Del]\n  [e.wav] [Play] [Del]\n  [f.ogg] [Play] [Del]\n"
                + "  [g.mp3] [Play] [Del]\n  [<] [1 / 2] [>]\n"), first);
        String second = lastScreen(out);
        // The eighth file, H.wav, stands alone on page two.
        assertTrue(second.contains("[H.wav]") && second.contains("[2 / 2]") && !second.contains("[a.mp3]"), second);
        assertFalse(out.contains("notes.txt"), out);
        // A second run in the same directory shows that "b" matches only B.wav. One page then gets
        // no page counter.
        String searched = lastScreen(game.run(OPEN, "click Hit", "type b"));
        assertTrue(searched.contains("[B.wav]") && !searched.contains("[a.mp3]") && !searched.contains("/ 2]"), searched);
    }

    @Test
    void pickAndPreviewInThePicker() throws Exception {
        Game game = new Game(dir).sounds("hit.wav", "crit.mp3");
        // crit.mp3 sorts before hit.wav, and the log shows it is the file previewed. Clicking
        // hit.wav picks it and returns to the settings screen.
        String out = game.run(OPEN, "click Hit", "click Play", "click hit.wav");
        assertTrue(out.contains("Loaded sound crit.mp3"), out);
        assertTrue(lastScreen(out).startsWith("screen: Custom Hitsounds") && lastScreen(out).contains("[Hit: hit.wav]"), out);
        assertTrue(game.config().contains("\"hit\":{\"enabled\":true,\"file\":\"hit.wav\""), game.config());
    }

    @Test
    void deleteASoundEmptiesEverySlotUsingIt() throws Exception {
        Game game = new Game(dir).sounds("hit.wav", "crit.mp3")
                .config("{\"hit\": {\"file\": \"hit.wav\"}, \"kill\": {\"file\": \"hit.wav\"}, \"crit\": {\"file\": \"crit.mp3\"}}");
        // Typing "hit" leaves only hit.wav in the picker, so the single Del targets it.
        String out = game.run(OPEN, "click Hit", "type hit", "click Del");
        assertFalse(Files.exists(game.sounds.resolve("hit.wav")));
        assertTrue(Files.exists(game.sounds.resolve("crit.mp3")));
        // Both hit and kill pointed at hit.wav, so no trace of it may remain. crit must keep its
        // own file.
        assertFalse(game.config().contains("hit.wav"), game.config());
        assertTrue(game.config().contains("crit.mp3"), game.config());
        assertFalse(lastScreen(out).contains("[hit.wav]"), out);
    }

    @Test
    void slotVolumeSliderIsSavedAndSetsTheGain() throws Exception {
        Game game = new Game(dir).sounds("hit.wav");
        Path played = dir.resolve("played.wav");
        // A slider position of 0.75 shows 150 %, and 0 shows 0 %. The preview then plays at 0 %
        // gain.
        String out = game.playedTo(played).run(OPEN, "click Hit", "slide 0.75", "slide 0", "click Play", "wait 300");
        assertTrue(out.contains("[Volume: 150%]") && lastScreen(out).contains("[Volume: 0%]"), out);
        assertTrue(out.contains("Loaded sound hit.wav"), out);
        // Game.sounding counts non-zero bytes past the first 100, so zero means only silence was
        // written.
        assertEquals(0, Game.sounding(played), "played at 0 %");
        // The volume is saved even though the slot's file stays empty, because the picker's Play
        // previews a listed file without choosing it.
        assertTrue(game.config().contains("\"hit\":{\"enabled\":true,\"file\":\"\",\"muteVanilla\":true,\"volume\":0}"),
                game.config());
    }

    private String importFile(Game game, Path picked) throws Exception {
        // When picked is null, STANDIN_DIALOG stays unset, which produces the cancelled case.
        if (picked != null) game.env.put("STANDIN_DIALOG", picked.toString());
        // "type zzz" leaves a non-empty search that hides every file, so a later check can see the
        // search reset after an import. The 2500 ms wait gives the import time to finish.
        return game.run(OPEN, "click Hit", "type zzz", "click Import", "wait 2500");
    }

    @Test
    void importASoundUnderAFreeSanitizedName() throws Exception {
        Game game = new Game(dir);
        // The existing song_1.wav holds different audio, so the import can't reuse it as a
        // duplicate.
        Files.copy(Game.FIXTURES.resolve("kill.ogg"), game.sounds.resolve("song_1.wav"));
        // "#" in "song#1" becomes "_", which gives a name already taken. The " (2)" suffix follows
        // from that.
        Path picked = Files.copy(Game.FIXTURES.resolve("hit.wav"), Files.createTempDirectory(dir, "home").resolve("song#1.wav"));
        String out = importFile(game, picked);
        assertTrue(out.contains("IMPORT ok: song_1 (2).wav"), out);
        // Files.mismatch returns -1 only when both files hold identical bytes.
        assertEquals(-1, Files.mismatch(picked, game.sounds.resolve("song_1 (2).wav")));
        String screen = lastScreen(out);
        assertTrue(screen.contains("[Search: ]") && screen.contains("[song_1 (2).wav]"), screen);
    }

    @Test
    void importRejectsReusesAndChecks() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Path text = Files.writeString(home.resolve("notes.txt"), "not a sound");
        assertTrue(importFile(new Game(dir.resolve("a")), text).contains("IMPORT rejected: not mp3/wav/ogg"));

        Path big = home.resolve("big.wav");
        // The file is set to 21 MB without being written, just over the 20 MB limit.
        try (RandomAccessFile f = new RandomAccessFile(big.toFile(), "rw")) { f.setLength(21L * 1024 * 1024); }
        assertTrue(importFile(new Game(dir.resolve("b")), big).contains("IMPORT rejected: larger than 20 MB"));

        Game same = new Game(dir.resolve("c")).sounds("hit.wav");
        // again.wav has the same bytes as hit.wav. The library copy is reused, and no second file
        // is written.
        String out = importFile(same, Files.copy(Game.FIXTURES.resolve("hit.wav"), home.resolve("again.wav")));
        assertTrue(out.contains("IMPORT: already in library -> reused hit.wav"), out);
        assertFalse(Files.exists(same.sounds.resolve("again.wav")));

        Game broken = new Game(dir.resolve("d"));
        // The .wav extension passes the first check, but decoding fails, and the file must not
        // stay in the library.
        out = importFile(broken, Files.writeString(home.resolve("broken.wav"), "no RIFF here"));
        assertTrue(out.contains("IMPORT decode FAILED: broken.wav"), out);
        assertFalse(Files.exists(broken.sounds.resolve("broken.wav")));

        assertTrue(importFile(new Game(dir.resolve("e")), null).contains("IMPORT cancelled"));
    }

    @Test
    void decodeAndPlayEachFormatThroughOpenAL() throws Exception {
        Game game = new Game(dir).sounds("hit.wav", "crit.mp3", "kill.ogg").config(
                "{\"arrowHit\": {\"file\": \"hit.wav\"}, \"eating\": {\"file\": \"crit.mp3\"}, \"totemPop\": {\"file\": \"kill.ogg\"}}");
        // OpenAL Soft's wave driver writes all that was played to a file.
        Path played = dir.resolve("played.wav");
        // Each slot is set for a sound at the player's position, so all three vanilla sounds are
        // cancelled and replaced by decoded audio.
        String out = game.playedTo(played).run("sound minecraft:entity.arrow.hit_player 0 0 0", "sound minecraft:entity.generic.eat 0 0 0",
                "sound minecraft:item.totem.use 0 0 0", "wait 400");
        assertEquals(List.of("NOT_STARTED", "NOT_STARTED", "NOT_STARTED"), results(out));
        assertTrue(out.contains("Loaded sound hit.wav") && out.contains("Loaded sound crit.mp3")
                && out.contains("Loaded sound kill.ogg"), out);
        int sounding = Game.sounding(played);
        assertTrue(sounding > 10_000, "non-silent bytes " + sounding);

        // The game opens OpenAL anew on a resource reload; the wave driver then starts its file again.
        Game reloaded = new Game(dir.resolve("reload")).sounds("kill.ogg").config("{\"totemPop\": {\"file\": \"kill.ogg\"}}");
        // Both runs write to the same played.wav. Since the driver restarts the file on reload,
        // the count below measures only sound played after the reload.
        reloaded.playedTo(played).run("sound minecraft:item.totem.use 0 0 0", "wait 300", "reload",
                "sound minecraft:item.totem.use 0 0 0", "wait 400");
        sounding = Game.sounding(played);
        assertTrue(sounding > 10_000, "non-silent bytes after the reload " + sounding);
    }
}
