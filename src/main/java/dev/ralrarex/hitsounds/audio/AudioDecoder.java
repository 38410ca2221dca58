/*
 * Decodes an audio file into 16-bit signed PCM samples in one interleaved short array, plus its
 * channel count and sample rate. decode picks a decoder from the file name's extension: OGG goes
 * through the native STB Vorbis decoder, WAV through Java Sound format conversion, and MP3 through
 * JLayer frame by frame.
 */
package dev.ralrarex.hitsounds.audio;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.libc.LibCStdlib;

/**
 * Dekodiert OGG / WAV / MP3 zu 16-bit PCM (Interleaved).
 */
public class AudioDecoder {

    /**
     * Samples of all channels sit side by side, so one sample frame is channels consecutive shorts
     * in pcm.
     */
    public static class Decoded {
        public final short[] pcm; // interleaved
        public final int channels;
        public final int sampleRate;

        public Decoded(short[] pcm, int channels, int sampleRate) {
            this.pcm = pcm;
            this.channels = channels;
            this.sampleRate = sampleRate;
        }

        /**
         * Divides by channels to get frames, then scales in long arithmetic so the multiply by
         * 1000 can't overflow; 88200 shorts in stereo at 44100 Hz give 44100 frames and 1000 ms.
         */
        public int durationMs() {
            return (int) ((long) pcm.length / channels * 1000L / sampleRate);
        }
    }

    public static Decoded decode(Path file) throws Exception {
        // Locale.ROOT keeps the extension check case-insensitive whatever the default locale is.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".ogg")) return decodeOgg(file);
        if (name.endsWith(".wav")) return decodeWav(file);
        if (name.endsWith(".mp3")) return decodeMp3(file);
        throw new IllegalArgumentException("Unsupported format: " + name);
    }

    private static Decoded decodeOgg(Path file) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer channels = stack.mallocInt(1);
            IntBuffer rate = stack.mallocInt(1);
            PointerBuffer pcm = stack.mallocPointer(1);
            // Returns the frame count per channel and sets pcm to a natively allocated sample
            // buffer; zero or below counts as failure.
            int frames = STBVorbis.stb_vorbis_decode_filename(
                    stack.UTF8(file.toAbsolutePath().toString()), channels, rate, pcm);
            if (frames <= 0) throw new IllegalStateException("OGG decode failed");
            int ch = channels.get(0);
            // The native buffer holds frames times channels shorts, e.g. 22050 stereo frames are
            // 44100 samples, copied to the heap before nfree releases it.
            ShortBuffer data = MemoryUtil.memShortBuffer(pcm.get(0), frames * ch);
            short[] out = new short[data.remaining()];
            data.get(out);
            LibCStdlib.nfree(pcm.get(0));
            return new Decoded(out, ch, rate.get(0));
        }
    }

    private static Decoded decodeWav(Path file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file.toFile())) {
            AudioFormat src = in.getFormat();
            // Requests signed 16-bit little-endian data at the source's rate and channel count,
            // two bytes per channel per frame.
            AudioFormat pcmFmt = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    src.getSampleRate(), 16, src.getChannels(),
                    src.getChannels() * 2, src.getSampleRate(), false);
            try (AudioInputStream converted = AudioSystem.getAudioInputStream(pcmFmt, in)) {
                byte[] bytes = converted.readAllBytes();
                ShortBuffer sb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer();
                short[] out = new short[sb.remaining()];
                sb.get(out);
                return new Decoded(out, src.getChannels(), (int) src.getSampleRate());
            }
        }
    }

    private static Decoded decodeMp3(Path file) throws Exception {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file.toFile()))) {
            Bitstream bs = new Bitstream(in);
            Decoder dec = new Decoder();
            List<short[]> frames = new ArrayList<>();
            int total = 0;
            int rate = 44100;
            int channels = 2;
            // Reads until readFrame returns null at end of stream; closeFrame ends each frame
            // before the next is read.
            while (true) {
                Header h = bs.readFrame();
                if (h == null) break;
                SampleBuffer sb = (SampleBuffer) dec.decodeFrame(h, bs);
                rate = sb.getSampleFrequency();
                channels = sb.getChannelCount();
                short[] frame = new short[sb.getBufferLength()];
                System.arraycopy(sb.getBuffer(), 0, frame, 0, frame.length);
                frames.add(frame);
                total += frame.length;
                bs.closeFrame();
            }
            // Rate and channels come from the last decoded frame; an empty result throws here, so
            // the 44100 Hz stereo defaults never reach a returned Decoded.
            if (total == 0) throw new IllegalStateException("MP3 decode produced no audio");
            short[] out = new short[total];
            int pos = 0;
            for (short[] f : frames) {
                System.arraycopy(f, 0, out, pos, f.length);
                pos += f.length;
            }
            return new Decoded(out, channels, rate);
        }
    }
}
