// Stand-in for a sound card's mixer (see SilentMixerProvider): it offers PCM clips (SilentClip) that
// play nothing, for MicroEmulator's WAV player on machines without an audio device.
package silentsound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

/**
 * Answers every PCM clip request with a new SilentClip and no line limit, but getSourceLines lists
 * none of them, unlike a real mixer, which returns its open lines.
 */
public class SilentMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs",
            "Stand-in sound device: clips play nothing, their position follows the clock", "1.0") {
    };
    static final SilentMixer INSTANCE = new SilentMixer();

    private static final int N = AudioSystem.NOT_SPECIFIED;
    /** Any PCM format: NOT_SPECIFIED matches every rate, size and channel count. */
    private static final Line.Info CLIP_INFO = new DataLine.Info(Clip.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, N, N, N, N, N, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, N, N, N, N, N, true),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, N, N, N, N, N, false),
            new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, N, N, N, N, N, true)}, 0, N);

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {CLIP_INFO};
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(CLIP_INFO) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.matches(CLIP_INFO);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("the silent mixer has no " + info);
        }
        return new SilentClip(CLIP_INFO);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? N : 0;
    }

    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * Opening and closing do nothing and isOpen is always true, whereas a real mixer stays closed
     * until opened; listeners are dropped, so no OPEN or CLOSE events are sent.
     */
    public void open() {
    }

    public void close() {
    }

    public boolean isOpen() {
        return true;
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
    }

    public void removeLineListener(LineListener listener) {
    }
}
