// Stand-in for Minecraft's options: every sound slider stays at 100 %.
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

public class Options {
    public float getSoundSourceVolume(SoundSource source) {
        return 1.0f;
    }
}
