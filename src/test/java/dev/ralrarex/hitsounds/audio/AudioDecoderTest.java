/*
 * Decodes one fixture of each format into 16-bit PCM and checks the channel count, sample rate,
 * duration and loudness. A path with any other extension is rejected.
 */
package dev.ralrarex.hitsounds.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AudioDecoderTest {
    private static final Path FIXTURES = Path.of("src/test/resources");

    private static void assertSound(AudioDecoder.Decoded d, int channels, int rate, int minMs, int maxMs) {
        assertEquals(channels, d.channels);
        assertEquals(rate, d.sampleRate);
        // The duration is given in whole milliseconds as an inclusive range, so a minimum equal to
        // the maximum asks for an exact length.
        assertTrue(d.durationMs() >= minMs && d.durationMs() <= maxMs, "duration " + d.durationMs());
        int peak = 0;
        for (short s : d.pcm) peak = Math.max(peak, Math.abs(s));
        // -6 dB of full scale is about 16,384, so a peak over 8,000 shows a tone is present.
        assertTrue(peak > 8000, "a tone at -6 dB, peak " + peak);
    }

    @Test
    void decodesWavMp3AndOggTo16BitPcm() throws Exception {
        AudioDecoder.Decoded wav = AudioDecoder.decode(FIXTURES.resolve("hit.wav"));
        assertSound(wav, 1, 44100, 100, 100);
        // 100 ms of mono at 44,100 Hz is 4,410 samples.
        assertEquals(4410, wav.pcm.length);
        // MP3 frames add encoder padding around the 100 ms tone.
        assertSound(AudioDecoder.decode(FIXTURES.resolve("crit.mp3")), 2, 22050, 100, 250);
        assertSound(AudioDecoder.decode(FIXTURES.resolve("kill.ogg")), 2, 22050, 100, 100);
    }

    @Test
    void rejectsOtherExtensions() {
        // The rejection is an IllegalArgumentException, not an I/O error.
        assertThrows(IllegalArgumentException.class, () -> AudioDecoder.decode(Path.of("notes.txt")));
    }
}
