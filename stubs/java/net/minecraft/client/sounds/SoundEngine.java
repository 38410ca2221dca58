// Stand-in for Minecraft's sound engine: it has no vanilla sounds, so play only reports that it
// started; SoundPlayMixin is woven into play as into the real one.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    public enum PlayResult {
        STARTED, NOT_STARTED
    }

    public PlayResult play(SoundInstance sound) {
        return PlayResult.STARTED;
    }
}
