// Stand-in for Minecraft's sound categories: the ones the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
