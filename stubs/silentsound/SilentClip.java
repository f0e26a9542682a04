// Stand-in for a sound card's clip (see SilentMixerProvider): it keeps no samples and plays nothing,
// but while started its frame position advances with the wall clock at the format's frame rate, so
// media time and lyric sync run. It sends OPEN, START, CLOSE, and STOP only when the end is reached:
// MicroEmulator's player takes any STOP for the end of the media and closes itself, so stop() (a
// pause) sends none and start() resumes where it stopped.
package silentsound;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Frame position is basePos plus the frames at the format's rate since startNanos, read and
 * changed under the clip's monitor. Each start spawns a daemon clock thread that sleeps until the
 * clip or loop end, rewinds for loops, and quits once generation moves on, which stop, close and
 * the end itself cause. Position changes and closing wake it with notifyAll so it recomputes its
 * wait.
 */
public class SilentClip implements Clip {
    private final Line.Info info;
    private final CopyOnWriteArrayList<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    private AudioFormat format;
    private long frames;
    private boolean open;
    private boolean running;
    /** Position when last started or set; while running the clock adds to it. */
    private long basePos;
    private long startNanos;
    private int loopsLeft;
    private int loopStart;
    private int loopEnd = -1;
    /** Bumped by every start/stop so an old clock thread ends. */
    private int generation;

    SilentClip(Line.Info info) {
        this.info = info;
    }

    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        long n = stream.getFrameLength();
        if (n == AudioSystem.NOT_SPECIFIED) {
            // Unknown length: read the data through to count its frames.
            byte[] buf = new byte[65536];
            long bytes = 0;
            for (int r; (r = stream.read(buf)) > 0;) {
                bytes += r;
            }
            n = bytes / Math.max(1, stream.getFormat().getFrameSize());
        }
        openWith(stream.getFormat(), n);
    }

    /**
     * Only the buffer size is used, to count frames; the bytes are neither copied nor played,
     * whereas a real clip loads them as its audio data.
     */
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        openWith(format, bufferSize / Math.max(1, format.getFrameSize()));
    }

    public void open() throws LineUnavailableException {
        openWith(new AudioFormat(44100, 16, 2, true, false), 0);
    }

    private void openWith(AudioFormat format, long frames) {
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("clip already open");
            }
            this.format = format;
            this.frames = frames;
            open = true;
            basePos = 0;
            loopStart = 0;
            loopEnd = -1;
        }
        send(LineEvent.Type.OPEN);
    }

    public void close() {
        synchronized (this) {
            if (!open) {
                return;
            }
            basePos = position();
            running = false;
            open = false;
            generation++;
            notifyAll();
        }
        send(LineEvent.Type.CLOSE);
    }

    public void start() {
        final int gen;
        synchronized (this) {
            if (!open || running) {
                return;
            }
            running = true;
            startNanos = System.nanoTime();
            gen = ++generation;
        }
        Thread clock = new Thread("silent clip") {
            public void run() {
                runClock(gen);
            }
        };
        clock.setDaemon(true);
        clock.start();
        send(LineEvent.Type.START);
    }

    public void stop() {
        synchronized (this) {
            if (running) {
                basePos = position();
                running = false;
                generation++;
                notifyAll();
            }
        }
    }

    public void loop(int count) {
        synchronized (this) {
            loopsLeft = count;
        }
        start();
    }

    /** Waits for the end of the clip (or of the loop) while this start is current. */
    private void runClock(int gen) {
        boolean ended = false;
        synchronized (this) {
            while (gen == generation) {
                long end = loopsLeft != 0 && loopEnd >= 0 ? loopEnd + 1 : frames;
                long pos = position();
                if (pos < end) {
                    long ms = (long) ((end - pos) * 1000 / rate()) + 1;
                    try {
                        wait(ms);
                    } catch (InterruptedException e) {
                        return;
                    }
                } else if (loopsLeft != 0) {
                    if (loopsLeft > 0) {
                        loopsLeft--;
                    }
                    basePos = loopStart;
                    startNanos = System.nanoTime();
                } else {
                    basePos = frames;
                    running = false;
                    generation++;
                    ended = true;
                }
            }
        }
        if (ended) {
            send(LineEvent.Type.STOP);
        }
    }

    private float rate() {
        float r = format == null ? AudioSystem.NOT_SPECIFIED : format.getFrameRate();
        return r > 0 ? r : 44100;
    }

    /** The current frame: the start position plus the frames the clock has run through. */
    private synchronized long position() {
        if (!running) {
            return basePos;
        }
        long p = basePos + (long) ((System.nanoTime() - startNanos) * (double) rate() / 1e9);
        return Math.min(p, loopsLeft != 0 && loopEnd >= 0 ? loopEnd + 1 : frames);
    }

    private void send(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (LineListener l : listeners) {
            l.update(event);
        }
    }

    public synchronized void setFramePosition(int frame) {
        basePos = Math.max(0, Math.min(frame, frames));
        startNanos = System.nanoTime();
        notifyAll();
    }

    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * rate() / 1000000L));
    }

    public synchronized void setLoopPoints(int start, int end) {
        if (start < 0 || start >= Math.max(1, frames) || end >= frames || (end != -1 && end < start)) {
            throw new IllegalArgumentException("bad loop points " + start + ", " + end);
        }
        loopStart = start;
        loopEnd = end;
    }

    public synchronized int getFrameLength() {
        return open ? (int) frames : AudioSystem.NOT_SPECIFIED;
    }

    public synchronized long getMicrosecondLength() {
        return open ? (long) (frames * 1000000.0 / rate()) : AudioSystem.NOT_SPECIFIED;
    }

    public int getFramePosition() {
        return (int) position();
    }

    public long getLongFramePosition() {
        return position();
    }

    public synchronized long getMicrosecondPosition() {
        return (long) (position() * 1000000.0 / rate());
    }

    public synchronized void drain() {
        while (running) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void flush() {
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isActive() {
        return running;
    }

    public synchronized AudioFormat getFormat() {
        return format;
    }

    public synchronized int getBufferSize() {
        return format == null ? 0 : (int) (frames * Math.max(1, format.getFrameSize()));
    }

    public int available() {
        return 0;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no control " + control);
    }

    public void addLineListener(LineListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }
}
