/*
 * Decides, for each sound about to play, whether it came from the local player's own action, plays
 * the configured custom sound for that case, and reports whether the vanilla sound should be
 * muted. It sorts the sound's identifier into fixed event kinds, then compares the sound's
 * position with the player's own position and with the times and positions AttackContext holds for
 * the last attack, block interaction and block break. Matched events go through playSimple or the
 * totem and hit/crit paths, which resolve the slot's file through HitSoundsConfig, play it with
 * AudioPlayer at slot volume divided by 100, and add a line to DebugLog.
 */
package dev.ralrarex.hitsounds;

import dev.ralrarex.hitsounds.audio.AudioPlayer;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;

public class HitSoundEngine {

    /** Returns true if the original sound's playback should be cancelled. */
    public static boolean intercept(SoundInstance sound) {
        HitSoundsConfig cfg = HitSoundsConfig.get();
        // With the master switch off, nothing is played and nothing is muted.
        if (!cfg.enabled) return false;

        String id;
        // Any failure reading the identifier leaves the sound untouched.
        try { id = sound.getIdentifier().toString(); } catch (Throwable t) { return false; }

        // Ids are matched by prefix and suffix, so for example minecraft:entity.zombie.hurt counts
        // as hurt and minecraft:block.stone.place as a block place.
        boolean isHurtId = id.startsWith("minecraft:entity.") && (id.endsWith(".hurt") || id.equals("minecraft:entity.generic.hurt"));
        boolean isDeathId = id.startsWith("minecraft:entity.") && id.endsWith(".death");
        boolean isArrowHitId = id.equals("minecraft:entity.arrow.hit_player");
        boolean isArrowShootId = id.equals("minecraft:entity.arrow.shoot") || id.equals("minecraft:item.crossbow.shoot");
        boolean isShieldBlockId = id.equals("minecraft:item.shield.block");
        boolean isPearlThrowId = id.equals("minecraft:entity.ender_pearl.throw");
        boolean isExplodeId = id.equals("minecraft:entity.generic.explode");
        boolean isEatId = id.equals("minecraft:entity.generic.eat") || id.equals("minecraft:entity.player.burp");
        boolean isBlockPlaceId = id.startsWith("minecraft:block.") && id.endsWith(".place");
        boolean isAnchorChargeId = id.equals("minecraft:block.respawn_anchor.charge");
        boolean isBlockBreakId = id.startsWith("minecraft:block.") && id.endsWith(".break");
        // Player attack sounds are matched by prefix alone; any id outside these groups returns
        // before any position work.
        boolean isTrackable = id.startsWith("minecraft:entity.player.attack.")
                || id.equals("minecraft:item.totem.use")
                || isHurtId || isDeathId
                || isArrowHitId || isArrowShootId || isShieldBlockId || isPearlThrowId
                || isExplodeId || isEatId || isBlockPlaceId || isAnchorChargeId || isBlockBreakId;
        if (!isTrackable) return false;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer me = mc.player;
        // Without a local player there is no position to compare against, so the sound is left
        // alone.
        if (me == null) return false;

        double sx, sy, sz;
        try {
            sx = sound.getX();
            sy = sound.getY();
            sz = sound.getZ();
        } catch (Throwable t) {
            // position unavailable — fall back to own pos
            sx = me.getX(); sy = me.getY(); sz = me.getZ();
        }

        // Straight-line distance in blocks from the sound to the player, used by every
        // self-position test below.
        double dist = Math.sqrt((sx - me.getX()) * (sx - me.getX())
                + (sy - me.getY()) * (sy - me.getY())
                + (sz - me.getZ()) * (sz - me.getZ()));
        // The last dotted segment in upper case, e.g. minecraft:entity.player.attack.crit gives
        // CRIT; it only appears in log lines.
        String shortId = id.substring(id.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);

        // Totem pop is ambiguous (own vs enemy) — position-by-range, always with debug line.
        if (id.equals("minecraft:item.totem.use")) {
            // Within 1.6 blocks the pop is labelled OWN, else ENEMY; the label only goes into the
            // log, and the sound plays either way.
            String verdict = dist < 1.6 ? "OWN" : "ENEMY";
            HitSoundsConfig.Slot sl = cfg.totemPop;
            Path p = cfg.resolve(sl);
            if (!sl.enabled || p == null) {
                DebugLog.add("TOTEM d=" + fmt(dist) + " " + verdict + " -> no sound set");
                return false;
            }
            AudioPlayer.play(p, sl.volume / 100f, 1.0f);
            DebugLog.add("TOTEM d=" + fmt(dist) + " " + verdict + " -> PLAYED" + (sl.muteVanilla ? " +muted vanilla" : ""));
            return sl.muteVanilla;
        }

        // A snapshot of the shared attack state; dVictim is the distance from this sound to the
        // last attack target's recorded position.
        boolean recentAttack = AttackContext.inAttack;
        float msSinceAttack = AttackContext.msSinceAttack();
        double dVictim = Math.sqrt((sx - AttackContext.targetX) * (sx - AttackContext.targetX)
                + (sy - AttackContext.targetY) * (sy - AttackContext.targetY)
                + (sz - AttackContext.targetZ) * (sz - AttackContext.targetZ));

        // === Own-action sounds: arrow hit always mine, the rest only at own position, no time check ===
        if (isArrowHitId) {
            // Arrow hits play with no time or distance test.
            return playSimple(cfg, cfg.arrowHit, "ARROW HIT (yours by definition)");
        }
        // Within 1.5 blocks of the player counts as self; a shot heard 3 blocks away falls to the
        // next line and is left alone.
        if (isArrowShootId && dist < 1.5) {
            return playSimple(cfg, cfg.bowShoot, "BOW SHOOT self");
        }
        if (isArrowShootId) return false;  // someone else's shot, not mine

        if (isShieldBlockId && dist < 1.5) {
            return playSimple(cfg, cfg.shieldBlock, "SHIELD BLOCK self");
        }
        if (isShieldBlockId) return false;

        if (isPearlThrowId && dist < 1.5) {
            return playSimple(cfg, cfg.pearlThrow, "PEARL THROW self");
        }
        if (isPearlThrowId) return false;

        // === Crystal/Anchor explosion: attributed by last attack / last interact ===
        if (isExplodeId) {
            float msAtk = AttackContext.msSinceAttack();
            double dAtk = Math.sqrt((sx - AttackContext.targetX) * (sx - AttackContext.targetX)
                    + (sy - AttackContext.targetY) * (sy - AttackContext.targetY)
                    + (sz - AttackContext.targetZ) * (sz - AttackContext.targetZ));
            float msInt = AttackContext.msSinceInteract();
            double dInt = Math.sqrt((sx - AttackContext.interactX) * (sx - AttackContext.interactX)
                    + (sy - AttackContext.interactY) * (sy - AttackContext.interactY)
                    + (sz - AttackContext.interactZ) * (sz - AttackContext.interactZ));
            // The attack test runs first, so an explosion within 400 ms and 4 blocks of both the
            // last attack target and the last interact counts as a crystal break; e.g. 120 ms and
            // 2.5 blocks from the target plays crystalBreak.
            if (msAtk < 400 && dAtk < 4.0) {
                return playSimple(cfg, cfg.crystalBreak, "CRYSTAL BREAK (my attack)");
            }
            if (msInt < 400 && dInt < 4.0) {
                return playSimple(cfg, cfg.anchorBreak, "ANCHOR BREAK (my interact)");
            }
            // Logs both ages so a near miss on either window shows on the overlay.
            DebugLog.add("EXPLODE tA=" + fmt(msAtk) + " tI=" + fmt(msInt) + " -> not mine");
            return false;
        }

        // === Eating: only yours when you're close to your own position ===
        if (isEatId) {
            if (dist < 1.5) {
                return playSimple(cfg, cfg.eating, "EATING self");
            }
            return false;
        }

        // === Block break (any block): mine if your last break was recent and close ===
        if (isBlockBreakId) {
            float msBreak = AttackContext.msSinceBreak();
            double dBreak = Math.sqrt((sx - AttackContext.breakX) * (sx - AttackContext.breakX)
                    + (sy - AttackContext.breakY) * (sy - AttackContext.breakY)
                    + (sz - AttackContext.breakZ) * (sz - AttackContext.breakZ));
            // Breaks use a tighter 300 ms window than explosions; a break sound 350 ms after the
            // recorded break is ignored.
            if (msBreak < 300 && dBreak < 4.0) {
                return playSimple(cfg, cfg.blockBreak, "BLOCK BREAK mine");
            }
            return false;
        }

        // === Anchor charge: mine if your last interact was recent and close ===
        if (isAnchorChargeId) {
            float msInt = AttackContext.msSinceInteract();
            double dInt = Math.sqrt((sx - AttackContext.interactX) * (sx - AttackContext.interactX)
                    + (sy - AttackContext.interactY) * (sy - AttackContext.interactY)
                    + (sz - AttackContext.interactZ) * (sz - AttackContext.interactZ));
            // Charging is tested against the last interact, like block placing; its id ends in
            // .charge, so it never reaches the .place test.
            if (msInt < 300 && dInt < 4.0) {
                return playSimple(cfg, cfg.anchorCharge, "ANCHOR CHARGE mine");
            }
            return false;
        }

        // === Block place: mine if your last interact was recent and close ===
        if (isBlockPlaceId) {
            float msInt = AttackContext.msSinceInteract();
            double dInt = Math.sqrt((sx - AttackContext.interactX) * (sx - AttackContext.interactX)
                    + (sy - AttackContext.interactY) * (sy - AttackContext.interactY)
                    + (sz - AttackContext.interactZ) * (sz - AttackContext.interactZ));
            if (msInt < 300 && dInt < 4.0) {
                return playSimple(cfg, cfg.blockPlace, "BLOCK PLACE mine");
            }
            return false;
        }

        // === Entity death: must match last attack ===
        if (isDeathId) {
            float msAtk = AttackContext.msSinceAttack();
            double dAtk = Math.sqrt((sx - AttackContext.targetX) * (sx - AttackContext.targetX)
                    + (sy - AttackContext.targetY) * (sy - AttackContext.targetY)
                    + (sz - AttackContext.targetZ) * (sz - AttackContext.targetZ));
            // Deaths get a wider window than hits, 600 ms and 3.5 blocks, since the death sound
            // can trail the killing blow.
            if (msAtk < 600 && dAtk < 3.5) {
                return playSimple(cfg, cfg.kill, "KILL my victim");
            }
            DebugLog.add("DEATH dT=" + fmt(dAtk) + " t=" + fmt(msAtk) + "ms -> not my kill");
            return false;
        }

        // === Entity hurt: mute only if it IS hitting MY victim (damage sounds off) ===
        if (isHurtId) {
            // Hurt sounds never play a custom sound; they are only muted, and only within 400 ms
            // and 3 blocks of the last attack target while muteDamageSounds is on.
            boolean mineHurt = msSinceAttack < 400 && dVictim < 3.0;
            if (mineHurt && cfg.muteDamageSounds) {
                DebugLog.add("HURT MY VICTIM -> MUTED (damage sounds off)");
                return true;
            }
            return false;
        }

        // === Player attack / hit / crit (vanilla attack-sound system) ===
        boolean mine = recentAttack
                || (msSinceAttack < 150 && dist < 1.0);
        // Only player attack sounds reach here. A sound is mine while AttackContext.inAttack is
        // set, or within 150 ms of the last attack when it is under 1 block from the player; e.g.
        // 100 ms at 0.4 blocks counts, 200 ms does not.
        String reason = recentAttack ? "in-attack-call" : (mine ? "my-position+recent" : "not my attack");

        if (!mine) {
            DebugLog.add(shortId + " d=" + fmt(dist) + " t=" + fmt(msSinceAttack) + "ms -> IGNORED (" + reason + ")");
            return false;
        }

        boolean isCrit = id.endsWith(".crit");
        // A no-damage attack plays nothing even when it is mine, and the vanilla sound is kept.
        if (id.endsWith(".nodamage")) {
            DebugLog.add(shortId + " -> MISS/WEAK, ignored (" + reason + ")");
            return false;
        }

        // Ids ending in .crit use the crit slot; every other attack id uses the hit slot.
        HitSoundsConfig.Slot slot = isCrit ? cfg.crit : cfg.hit;
        Path file = cfg.resolve(slot);
        if (!slot.enabled || file == null) {
            DebugLog.add(shortId + " MINE (" + reason + ") -> no sound set");
            return false;
        }
        AudioPlayer.play(file, slot.volume / 100f, 1.0f);
        DebugLog.add(shortId + " MINE (" + reason + ") -> PLAYED " + (isCrit ? "CRIT" : "HIT") + (slot.muteVanilla ? " +muted vanilla" : ""));
        return slot.muteVanilla;
    }

    /** Plays a custom event sound; returns whether to suppress the vanilla one. */
    private static boolean playSimple(HitSoundsConfig cfg, HitSoundsConfig.Slot slot, String label) {
        // When the slot is off, unset or its file is missing, nothing plays and false keeps the
        // vanilla sound; otherwise the slot's muteVanilla decides.
        Path file = cfg.resolve(slot);
        if (!slot.enabled || file == null) {
            DebugLog.add(label + " -> no sound set");
            return false;
        }
        AudioPlayer.play(file, slot.volume / 100f, 1.0f);
        DebugLog.add(label + " -> PLAYED" + (slot.muteVanilla ? " +muted vanilla" : ""));
        return slot.muteVanilla;
    }

    /**
     * One decimal with Locale.ROOT, so the separator is always a dot; e.g. 2.36 gives "2.4".
     */
    private static String fmt(double d) { return String.format(Locale.ROOT, "%.1f", d); }
}
