// Stand-in for JSR-135's FramePositioningControl, which MicroEmulator 2.0.4 does not ship; only the
// members the player canvas calls (video frame seeking). Nothing in the emulator implements it.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {
    int seek(int frameNumber);

    long mapFrameToTime(int frameNumber);

    int mapTimeToFrame(long mediaTime);
}
