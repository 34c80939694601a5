// Stand-in for the phone's JSR-135 FramePositioningControl, which MicroEmulator lacks: only the members that VideoCanvas calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {

	int mapTimeToFrame(long mediaTime);

	int skip(int framesToSkip);
}
