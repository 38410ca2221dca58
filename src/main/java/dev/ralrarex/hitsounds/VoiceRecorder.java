package dev.ralrarex.hitsounds;

import dev.ralrarex.hitsounds.audio.AudioPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;

/**
 * Voice recording: microphone → WAV → sounds/ → appears in the sound list.
 *
 * <p>Start/Stop from the button, automatically stops after {@link #MAX_MS}
 * milliseconds so it doesn't become a novel. Audio is captured from a TargetDataLine
 * in an own daemon thread, which then writes the WAV file, so the game client
 * thread is never blocked by the audio device.</p>
 */
public class VoiceRecorder {

    /** 44.1 kHz mono — good quality for short hit sounds, small files. */
    private static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 1, true, false);
    private static final long MAX_MS = 30_000; // recording limit: 30 s

    /**
     * These fields are written and read by the countdown, worker and client threads, so they are
     * volatile.
     */
    private static volatile TargetDataLine line;
    private static volatile Thread worker;
    private static volatile boolean recording;
    private static volatile boolean countingDown;
    private static volatile long countdownStart;
    private static volatile long startedAt;

    /** Set after save: file name of the new recording + time of saving. */
    public static volatile String lastSavedName;
    public static volatile long lastSavedAt;

    public static boolean isRecording() { return recording; }
    /** 3-second countdown running before capture starts. */
    public static boolean isCountingDown() { return countingDown; }
    /** Current countdown number (3 → 2 → 1), for button label. */
    public static int countdownNumber() {
        long elapsed = System.currentTimeMillis() - countdownStart;
        // elapsed 0–999 ms shows 3, 1000–1999 shows 2, and from 2000 ms on it stays at 1.
        return Math.max(1, 3 - (int) (elapsed / 1000));
    }
    /** Both countdown and recording block further clicks. */
    public static boolean isBusy() { return recording || countingDown; }
    /** Recording seconds so far (for display). */
    public static float seconds() {
        return recording ? (System.currentTimeMillis() - startedAt) / 1000f : 0f;
    }

    /** Starts a 3-second countdown, then the real capture. Ignored while already busy;
     *  stop() during the countdown cancels it. */
    public static synchronized void start() {
        if (recording || countingDown) return;
        countingDown = true;
        countdownStart = System.currentTimeMillis();
        Thread c = new Thread(() -> {
            try { Thread.sleep(3000); } catch (InterruptedException ignored) {}
            // stop() during the sleep clears countingDown, so capture never begins.
            if (countingDown) beginCapture(); // canceled in meanwhile = no start
            // Cleared only after beginCapture has set recording, so isBusy stays true through the
            // handover.
            countingDown = false;
        }, "ralrarex-record-countdown");
        c.setDaemon(true); c.start();
    }

    private static synchronized void beginCapture() {
        if (recording) return;
        // Set before the line opens, so isBusy covers the open; the failure path resets it.
        recording = true;
        startedAt = System.currentTimeMillis();
        try {
            line = AudioSystem.getTargetDataLine(FORMAT);
            line.open(FORMAT);
            line.start();
        } catch (Throwable t) {
            DebugLog.add("RECORD failed: no microphone available (" + t.getClass().getSimpleName() + ")");
            line = null;
            recording = false;
            return;
        }
        DebugLog.add("RECORDING... press Stop to finish (max 30s)");
        worker = new Thread(() -> {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                // Ends on stop() or after 30 s; a blocking read of 4096 bytes (about 46 ms)
                // finishes first, so the stop takes effect after the current read.
                while (recording && System.currentTimeMillis() - startedAt < MAX_MS) {
                    int n = line.read(buf, 0, buf.length);
                    if (n > 0) pcm.write(buf, 0, n);
                }
            } catch (Throwable ignored) {} finally {
                // The line is stopped and closed on every exit, including read errors.
                try { line.stop(); line.close(); } catch (Throwable ignored) {}
            }
            // Also reached when the 30 s limit ended the loop, so the recorder no longer reports
            // recording.
            recording = false;

            byte[] data = pcm.toByteArray();
            // Less than 0.05 s of audio is discarded
            if (data.length < 4410) {
                DebugLog.add("RECORD too short, discarded");
                return;
            }
            try {
                Files.createDirectories(HitSoundsConfig.SOUNDS_DIR);
                // Avoid overwrite: "Recording 1.wav", "Recording 2.wav", ...
                int n = 1;
                Path dest;
                do {
                    // The post-increment means "Recording 1.wav" is tried first.
                    dest = HitSoundsConfig.SOUNDS_DIR.resolve("Recording " + n++ + ".wav");
                } while (Files.exists(dest));
                try (AudioInputStream ais = new AudioInputStream(
                        new ByteArrayInputStream(data), FORMAT, data.length / FORMAT.getFrameSize())) {
                    AudioSystem.write(ais, AudioFileFormat.Type.WAVE, dest.toFile());
                }
                final Path saved = dest;
                Minecraft.getInstance().execute(() -> {
                    // lastSavedName is set only after a successful decode; a file that fails to
                    // decode stays on disk.
                    if (AudioPlayer.load(saved)) {
                        lastSavedName = saved.getFileName().toString();
                        lastSavedAt = System.currentTimeMillis();
                        DebugLog.add("RECORD saved: " + saved.getFileName());
                    } else {
                        DebugLog.add("RECORD decode failed after save");
                    }
                });
            } catch (Throwable t) {
                DebugLog.add("RECORD save failed: " + t.getClass().getSimpleName());
            }
        }, "ralrarex-voice-recorder");
        worker.setDaemon(true);
        worker.start();
    }

    public static synchronized void stop() {
        if (recording) {
            // Grace period: a stop within the first 400 ms of a capture is ignored.
            if (System.currentTimeMillis() - startedAt < 400) return;
            recording = false; // worker finalizes
        }
        // Also runs after a stopped recording, where it has no effect.
        countingDown = false; // cancel countdown before capture starts
    }
}
