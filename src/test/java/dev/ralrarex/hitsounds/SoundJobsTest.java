/*
 * These tests send sound events at chosen positions, together with the player's attacks, uses and
 * breaks, to the game. From the results they check which vanilla sounds the mod cancels, and they
 * read the log lines that explain each decision. game() fills the named slots, all with hit.wav,
 * in a fresh directory.
 */
package dev.ralrarex.hitsounds;

import static dev.ralrarex.hitsounds.SettingsJobsTest.results;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's own sounds, told apart from others' in the stand-in game. The player stands at 0 0 0. */
class SoundJobsTest {
    /**
     * NOT_STARTED means the mod cancelled the vanilla sound.
     */
    private static final String STARTED = "STARTED", CANCELLED = "NOT_STARTED";

    @TempDir
    Path dir;

    private Game game(String... slots) throws Exception {
        StringBuilder json = new StringBuilder("{");
        // For example, game("crit", "kill") builds {"crit": {"file": "hit.wav"}, "kill": {"file":
        // "hit.wav"}}. The separator starts once the builder holds more than its opening brace.
        for (String slot : slots) json.append(json.length() > 1 ? ", " : "").append('"').append(slot).append("\": {\"file\": \"hit.wav\"}");
        return new Game(dir).sounds("hit.wav").config(json + "}");
    }

    @Test
    void ownHitAndCrit() throws Exception {
        // The first crit follows no attack and goes ahead. The next crit follows an attack and is
        // replaced. The nodamage sound is ignored. The crit at 6 0 0 goes ahead. The strong hit
        // counts as the player's own, but its slot is empty.
        String out = game("crit").run(
                "sound minecraft:entity.player.attack.crit 0 0 0",
                "attack 1 0 0", "sound minecraft:entity.player.attack.crit 0 0 0",
                "attack 1 0 0", "sound minecraft:entity.player.attack.nodamage 0 0 0",
                "sound minecraft:entity.player.attack.crit 6 0 0",
                "attack 1 0 0", "sound minecraft:entity.player.attack.strong 0 0 0");
        assertEquals(List.of(STARTED, CANCELLED, STARTED, STARTED, STARTED), results(out));
        assertTrue(out.contains("CRIT MINE (my-position+recent) -> PLAYED CRIT +muted vanilla"), out);
        assertTrue(out.contains("NODAMAGE -> MISS/WEAK, ignored"), out);
        assertTrue(out.contains("STRONG MINE (my-position+recent) -> no sound set"), out);
    }

    @Test
    void ownTotemArrowBowShieldPearlAndEating() throws Exception {
        // Each pair contrasts positions. The sounds at or beside the player are cancelled, and
        // those farther off go ahead. The totem at distance 5 is the exception: it is still
        // cancelled and played as an enemy pop.
        String out = game("totemPop", "arrowHit", "bowShoot", "shieldBlock", "pearlThrow", "eating").run(
                "sound minecraft:item.totem.use 5 0 0",
                "sound minecraft:entity.arrow.hit_player 20 0 0",
                "sound minecraft:item.crossbow.shoot 0 0 0", "sound minecraft:entity.arrow.shoot 3 0 0",
                "sound minecraft:item.shield.block 1 0 0", "sound minecraft:item.shield.block 0 2 0",
                "sound minecraft:entity.ender_pearl.throw 0 0 0", "sound minecraft:entity.ender_pearl.throw 4 0 0",
                "sound minecraft:entity.player.burp 0 1 0", "sound minecraft:entity.generic.eat 2 0 0");
        assertEquals(List.of(CANCELLED, CANCELLED, CANCELLED, STARTED, CANCELLED, STARTED, CANCELLED, STARTED,
                CANCELLED, STARTED), results(out));
        assertTrue(out.contains("TOTEM d=5.0 ENEMY -> PLAYED"), out);
    }

    @Test
    void killOfMyVictim() throws Exception {
        // The death sound at the victim's spot is replaced. The one at 6 0 0 goes ahead, and after
        // 650 ms even the victim's spot no longer counts.
        String out = game("kill").run("attack 2 0 0", "sound minecraft:entity.zombie.death 2 0 0",
                "sound minecraft:entity.zombie.death 6 0 0", "wait 650", "sound minecraft:entity.zombie.death 2 0 0");
        assertEquals(List.of(CANCELLED, STARTED, STARTED), results(out));
        assertTrue(out.contains("KILL my victim -> PLAYED"), out);
    }

    @Test
    void explosionsAndBlocksByMyLastAction() throws Exception {
        // The block actions aim at block corners, and the sounds come at the centres, offset by
        // 0.5. The placement one block over also counts as the player's own. Sounds at distant
        // spots go ahead, and after the 450 ms waits the last explosion and break no longer count.
        String out = game("crystalBreak", "anchorBreak", "anchorCharge", "blockPlace", "blockBreak").run(
                "attack 3 0 0", "sound minecraft:entity.generic.explode 3 0 0", "wait 450",
                "use 5 0 5", "sound minecraft:entity.generic.explode 5.5 0.5 5.5",
                "sound minecraft:block.respawn_anchor.charge 5.5 0.5 5.5",
                "sound minecraft:block.stone.place 5.5 0.5 6.5", "sound minecraft:block.stone.place 12 0 12",
                "break -2 0 -2", "sound minecraft:block.stone.break -1.5 0.5 -1.5",
                "sound minecraft:block.stone.break 9 0 9", "wait 450",
                "sound minecraft:entity.generic.explode 3 0 0", "sound minecraft:block.stone.break -1.5 0.5 -1.5");
        assertEquals(List.of(CANCELLED, CANCELLED, CANCELLED, CANCELLED, STARTED, CANCELLED, STARTED, STARTED, STARTED),
                results(out));
        assertTrue(out.contains("CRYSTAL BREAK (my attack) -> PLAYED") && out.contains("ANCHOR BREAK (my interact) -> PLAYED")
                && out.contains("ANCHOR CHARGE mine -> PLAYED") && out.contains("BLOCK PLACE mine -> PLAYED")
                && out.contains("BLOCK BREAK mine -> PLAYED") && out.contains("-> not mine"), out);
    }

    @Test
    void damageSoundsOffMutesMyVictimsHurtSound() throws Exception {
        // With no config file, damage sounds start on, so the first hurt sound plays. After the
        // toggle, only the victim's hurt sound is muted, and the one at 8 0 0 still plays.
        String out = new Game(dir).run("attack 2 0 0", "sound minecraft:entity.zombie.hurt 2 0 0",
                "press key.kairoshitsounds.open", "click Damage Sounds",
                "attack 2 0 0", "sound minecraft:entity.zombie.hurt 2 0 0", "sound minecraft:entity.zombie.hurt 8 0 0");
        assertEquals(List.of(STARTED, CANCELLED, STARTED), results(out));
        assertTrue(out.contains("HURT MY VICTIM -> MUTED (damage sounds off)"), out);
    }

    @Test
    void debugOverlayFollowsTheConfigKey() throws Exception {
        // With the key set, each log line is also printed as a "hud:" line with a seconds count.
        // Without it, no such line appears.
        String on = new Game(dir.resolve("on")).config("{\"debugOverlay\": true}").run("sound minecraft:item.totem.use 0 0 0");
        assertTrue(on.matches("(?s).*\nhud: \\d+s TOTEM d=0.0 OWN -> no sound set\n.*"), on);
        String off = new Game(dir.resolve("off")).run("sound minecraft:item.totem.use 0 0 0");
        assertFalse(off.contains("hud:"), off);
    }
}
