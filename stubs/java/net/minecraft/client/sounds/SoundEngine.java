// Stand-in for Minecraft's sound engine: it has no vanilla sounds, so play only reports that it
// started; SoundPlayMixin is woven into play and destroy as into the real one. It opens OpenAL as
// the real one does, and reload (a resource reload or a new audio device) opens it anew.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class SoundEngine {
    public enum PlayResult {
        STARTED, NOT_STARTED
    }

    private long device;
    private long context;

    public SoundEngine() {
        loadLibrary();
    }

    private void loadLibrary() {
        device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0) throw new IllegalStateException("No OpenAL device (ALSOFT_DRIVERS=null runs without one)");
        ALCCapabilities caps = ALC.createCapabilities(device);
        context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(caps);
    }

    public void reload() {
        destroy();
        loadLibrary();
    }

    public void destroy() {
        ALC10.alcMakeContextCurrent(0);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
    }

    public PlayResult play(SoundInstance sound) {
        return PlayResult.STARTED;
    }
}
