package dev.ralrarex.hitsounds;

/**
 * Tracks recent player-initiated actions so we can tell whether certain sounds
 * (entity hurt/death, explosions, block place/break) came from MY action or someone else's.
 */
public class AttackContext {
    // melee attack
    public static volatile boolean inAttack = false;
    /**
     * Timestamps come from System.nanoTime, so only the difference between two readings means
     * anything.
     */
    public static volatile long lastAttackNanos = 0;
    /**
     * The three coordinates are separate volatile writes, so a reader on another thread can see a
     * mix of old and new values.
     */
    public static volatile double targetX, targetY, targetZ;

    // last block-interact (right-click) — used for anchor explode, anchor charge and block place attribution
    public static volatile long lastInteractNanos = 0;
    public static volatile double interactX, interactY, interactZ;

    // last block-break — used for block break attribution
    public static volatile long lastBreakNanos = 0;
    public static volatile double breakX, breakY, breakZ;

    /**
     * Call begin and end around the attack. While inAttack is true, the engine treats any attack
     * sound as mine.
     */
    public static void begin(double x, double y, double z) {
        inAttack = true;
        lastAttackNanos = System.nanoTime();
        targetX = x; targetY = y; targetZ = z;
    }
    public static void end() {
        inAttack = false;
    }
    /**
     * Example: 250_000_000 ns elapsed / 1_000_000 = 250.0 ms.
     */
    public static float msSinceAttack() {
        return (System.nanoTime() - lastAttackNanos) / 1_000_000f;
    }

    public static void interact(double x, double y, double z) {
        lastInteractNanos = System.nanoTime();
        interactX = x; interactY = y; interactZ = z;
    }
    public static float msSinceInteract() {
        return (System.nanoTime() - lastInteractNanos) / 1_000_000f;
    }

    public static void blockBreak(double x, double y, double z) {
        lastBreakNanos = System.nanoTime();
        breakX = x; breakY = y; breakZ = z;
    }
    public static float msSinceBreak() {
        return (System.nanoTime() - lastBreakNanos) / 1_000_000f;
    }
}
