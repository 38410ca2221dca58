// Stand-in for a microphone: a sound device whose one capture line gives the frames of the WAV file
// named by STANDIN_MIC, converted to the asked format, at real-time pace, then silence. With no file
// named there is no such device.
package standin;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Each getMixer call builds a new Device that is both mixer and line: open converts the file to
 * the asked format, start sets the clock, and read paces output against it while counting the
 * bytes that drive the frame and time positions.
 */
public class Microphone extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Microphone stand-in", "stand-in", "a WAV file", "1") {};
    private static final Line.Info LINE = new DataLine.Info(TargetDataLine.class, (AudioFormat) null);
    private static final String FILE = System.getenv("STANDIN_MIC");

    @Override public Mixer.Info[] getMixerInfo() { return FILE == null ? new Mixer.Info[0] : new Mixer.Info[]{INFO}; }
    @Override public Mixer getMixer(Mixer.Info info) {
        if (FILE == null || info != INFO) throw new IllegalArgumentException("no such mixer");
        return new Device();
    }

    /** The device and its one capture line. */
    static class Device implements Mixer, TargetDataLine {
        private AudioFormat format;
        private InputStream frames;
        private long startedNanos;
        private long position;

        // --- mixer ---
        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[]{LINE}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(TargetDataLine.class); }
        @Override public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) throw new IllegalArgumentException("no such line");
            return this;
        }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? 1 : 0; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return frames == null ? new Line[0] : new Line[]{this}; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        @Override public void unsynchronize(Line[] lines) { }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        // --- capture line ---
        @Override public void open(AudioFormat format, int bufferSize) throws LineUnavailableException { open(format); }
        @Override public void open(AudioFormat format) throws LineUnavailableException {
            try {
                frames = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(FILE)));
                this.format = format;
            } catch (Exception e) {
                throw (LineUnavailableException) new LineUnavailableException(FILE).initCause(e);
            }
        }
        @Override public void open() throws LineUnavailableException { open(new AudioFormat(44100f, 16, 1, true, false)); }
        @Override public void start() { startedNanos = System.nanoTime(); }
        /**
         * Stop does nothing here, and isRunning and isActive simply follow isOpen, unlike a real
         * TargetDataLine, where stop halts capture.
         */
        @Override public void stop() { }
        @Override public void close() {
            try { if (frames != null) frames.close(); } catch (Exception ignored) {}
            frames = null;
        }

        /** Blocks until len bytes have been "spoken" since start, then gives them. */
        @Override public int read(byte[] b, int off, int len) {
            len -= len % format.getFrameSize();
            double bytesPerNano = format.getFrameRate() * format.getFrameSize() / 1e9;
            long due = startedNanos + (long) ((position + len) / bytesPerNano);
            try {
                while (System.nanoTime() < due) Thread.sleep(Math.max(1, (due - System.nanoTime()) / 1_000_000));
                int n = 0, r;
                while (n < len && (r = frames.read(b, off + n, len - n)) > 0) n += r;
                Arrays.fill(b, off + n, off + len, (byte) 0);
            } catch (Exception e) {
                return 0;
            }
            position += len;
            return len;
        }

        @Override public boolean isOpen() { return frames != null; }
        @Override public boolean isRunning() { return isOpen(); }
        @Override public boolean isActive() { return isOpen(); }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return 4096; }
        /**
         * A real line reports how many bytes can be read without blocking; this stub always gives
         * 0.
         */
        @Override public int available() { return 0; }
        @Override public void drain() { }
        @Override public void flush() { }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public long getLongFramePosition() { return position / format.getFrameSize(); }
        @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return LINE; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are ignored, so no OPEN, START, STOP or CLOSE events are ever sent.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }
}
