/*
 * Keeps decoded sound files as OpenAL buffers cached by absolute path and plays them through a
 * pool of eight sources placed at the listener. load decodes and uploads a file once; play loads
 * on demand, builds the pool on first use and takes the next source in turn. release deletes
 * sources and buffers so the next play rebuilds both, and every public method locks the class to
 * guard this shared state.
 */
package dev.ralrarex.hitsounds.audio;

import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OpenAL-PCM-Player. Ein kleiner Pool von 8 Sources,
 * Stereo + Mono werden gespielt.
 */
public class AudioPlayer {

    private static final Logger LOGGER = LoggerFactory.getLogger("kairoshitsounds");

    private static class Loaded {
        int alBuffer;
        int durationMs;
    }

    private static final Map<String, Loaded> CACHE = new HashMap<>();
    private static int[] sources;
    private static int nextSource = 0;

    public static synchronized boolean load(Path file) {
        String key = file.toAbsolutePath().toString();
        // A cached path returns true at once; any failure below is logged and gives false with
        // nothing cached.
        if (CACHE.containsKey(key)) return true;
        try {
            AudioDecoder.Decoded dec = AudioDecoder.decode(file);
            // Only the mono and stereo 16-bit formats are used below, so more channels are
            // rejected.
            if (dec.channels > 2) {
                throw new IllegalStateException("More than 2 audio channels");
            }
            int buf = AL10.alGenBuffers();
            // BufferUtils makes a direct buffer; flip sets its limit to the sample count so
            // alBufferData uploads every sample.
            ShortBuffer sb = BufferUtils.createShortBuffer(dec.pcm.length);
            sb.put(dec.pcm).flip();
            int fmt = dec.channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
            AL10.alBufferData(buf, fmt, sb, dec.sampleRate);
            int err = AL10.alGetError();
            // On an OpenAL error the new buffer is deleted before throwing, so it isn't left
            // allocated without a cache entry.
            if (err != AL10.AL_NO_ERROR) {
                AL10.alDeleteBuffers(buf);
                throw new IllegalStateException("OpenAL error " + err);
            }
            Loaded l = new Loaded();
            l.alBuffer = buf;
            l.durationMs = dec.durationMs();
            CACHE.put(key, l);
            LOGGER.info("Loaded sound {} ({} ms)", file.getFileName(), l.durationMs);
            return true;
        } catch (Throwable t) {
            LOGGER.error("Could not load sound {}", file, t);
            return false;
        }
    }

    public static synchronized void play(Path file, float volume, float pitch) {
        String key = file.toAbsolutePath().toString();
        Loaded l = CACHE.get(key);
        if (l == null) {
            if (!load(file)) return;
            l = CACHE.get(key);
        }
        try {
            if (sources == null) {
                sources = new int[8];
                for (int i = 0; i < sources.length; i++) {
                    sources[i] = AL10.alGenSources();
                    AL10.alSourcei(sources[i], AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
                    AL10.alSource3f(sources[i], AL10.AL_POSITION, 0, 0, 0);
                }
            }
            int src = sources[nextSource];
            // Round robin over the pool: the ninth play takes source 0 again, and the stop below
            // cuts off whatever that source was still playing.
            nextSource = (nextSource + 1) % sources.length;
            AL10.alSourceStop(src);
            AL10.alSourcei(src, AL10.AL_BUFFER, l.alBuffer);
            Minecraft mc = Minecraft.getInstance();
            // Gain is the caller's volume times the master and players sliders, e.g. 1.5 × 0.8 ×
            // 1.0 = 1.2, then kept within 0 to 2.
            float vol = volume
                    * mc.options.getSoundSourceVolume(SoundSource.MASTER)
                    * mc.options.getSoundSourceVolume(SoundSource.PLAYERS);
            AL10.alSourcef(src, AL10.AL_GAIN, clamp(vol, 0f, 2f));
            // Pitch is kept within 0.5 to 2, so 3 becomes 2.
            AL10.alSourcef(src, AL10.AL_PITCH, clamp(pitch, 0.5f, 2f));
            AL10.alSourcePlay(src);
            // Clears the error flag after playback so a later check, such as the one in load,
            // doesn't report it.
            AL10.alGetError();
        } catch (Throwable t) {
            LOGGER.error("Playback failed for {}", file, t);
        }
    }

    public static synchronized void stopAll() {
        if (sources == null) return;
        for (int s : sources) AL10.alSourceStop(s);
    }

    /**
     * Runs before the game destroys its OpenAL context (a resource reload or a new audio device):
     * the sources and buffers die with it, so they are deleted and the next play makes them anew.
     */
    public static synchronized void release() {
        if (sources != null) AL10.alDeleteSources(sources);
        for (Loaded l : CACHE.values()) AL10.alDeleteBuffers(l.alBuffer);
        CACHE.clear();
        sources = null;
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }
}
