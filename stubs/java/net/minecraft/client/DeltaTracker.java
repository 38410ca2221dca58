// Stand-in for Minecraft's frame timing, handed to HUD elements; the mod reads nothing from it.
package net.minecraft.client;

public interface DeltaTracker {
}
