package dev.ralrarex.hitsounds;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Per-client settings persisted in config/kairoshitsounds/config.json. */
public class HitSoundsConfig {

    /**
     * Gson serializes these fields by name, so renaming one changes its JSON key. Old values under
     * the previous key then fall back to defaults.
     */
    public static class Slot {
        public boolean enabled = true;
        /** Sound file RELATIVE to SOUNDS_DIR (may be in a subfolder), or empty if none set. */
        public String file = "";
        public boolean muteVanilla = true;
        /**
         * This range is not clamped anywhere in this class.
         */
        public int volume = 100; // 0-100
    }

    public boolean enabled = true;

    // melee sounds
    public Slot hit = new Slot();        // player's own hit
    public Slot crit = new Slot();       // player's own crit
    public Slot totemPop = new Slot();   // any totem pop (ambiguous own/enemy)
    public Slot kill = new Slot();       // entity I killed

    // projectile / explosive / block / eating custom sounds
    public Slot arrowHit = new Slot();      // my arrow hit someone
    public Slot bowShoot = new Slot();      // I fired a bow / crossbow
    public Slot shieldBlock = new Slot();   // player blocked with shield
    public Slot pearlThrow = new Slot();    // player threw ender pearl
    public Slot crystalBreak = new Slot();  // my crystal attack
    public Slot anchorBreak = new Slot();   // my anchor interact (respawn anchor explode)
    public Slot eating = new Slot();        // I ate / burped
    public Slot blockPlace = new Slot();    // I placed a block
    public Slot anchorCharge = new Slot();  // I charged a respawn anchor
    public Slot blockBreak = new Slot();    // I broke a block

    /** If true, vanilla damage sounds are MUTED only when they're hitting MY victim. */
    public boolean muteDamageSounds = false;

    /** On-screen detection debug list. */
    public boolean debugOverlay = false;

    public static final Path SOUNDS_DIR = Paths.get("config", "kairoshitsounds", "sounds");
    private static final Path FILE = Paths.get("config", "kairoshitsounds", "config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Loaded on the first get() and cached. Later edits to the file on disk are not reread.
     */
    private static HitSoundsConfig instance;

    public static HitSoundsConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static HitSoundsConfig load() {
        try {
            if (Files.exists(FILE)) {
                // Keys missing from the JSON keep their field defaults. An unreadable or malformed
                // file gives a fresh default config, and a copy of it is kept as config.json.bak,
                // as the next save writes over it.
                HitSoundsConfig cfg = GSON.fromJson(Files.readString(FILE), HitSoundsConfig.class);
                if (cfg != null) return cfg;
            }
        } catch (Exception e) {
            try { Files.copy(FILE, FILE.resolveSibling("config.json.bak"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
        }
        return new HitSoundsConfig();
    }

    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // Writes the cached instance. Write failures are dropped, so settings can silently
            // fail to persist.
            Files.writeString(FILE, GSON.toJson(get()));
        } catch (IOException ignored) {}
    }

    /** All slots, for bulk operations. */
    public Slot[] allSlots() {
        // A new Slot field must be added here and also to the names and slots arrays in HitSoundsScreen.
        return new Slot[]{hit, crit, totemPop, kill, arrowHit, bowShoot, shieldBlock, pearlThrow,
                crystalBreak, anchorBreak, eating, blockPlace, anchorCharge, blockBreak};
    }

    /** Resolves a slot's file to an existing path, or null if unset/missing. */
    public Path resolve(Slot slot) {
        if (slot.file == null || slot.file.isEmpty()) return null;
        // file may name a subfolder. Existence is checked on every call, so a deleted file makes
        // the slot behave as unset.
        Path p = SOUNDS_DIR.resolve(slot.file);
        return Files.exists(p) ? p : null;
    }
}
