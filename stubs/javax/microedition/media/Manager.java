// Stand-in for the phone's media system (JSR-135 Manager), which MicroEmulator leaves empty: it opens a video file of this machine.
// The phone's drives are folders under the system property phone.root (the working directory where it is unset): file://0:/Videos/3.3gp is <root>/0/Videos/3.3gp.
package javax.microedition.media;

import java.io.File;
import java.io.IOException;

import org.microemu.MIDletBridge;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		int drive = locator.indexOf(":/", 7);
		String path = locator.substring(7, drive) + locator.substring(drive + 1);
		Player player = new FilePlayer(new File(System.getProperty("phone.root", "."), path));
		MIDletBridge.addMediaPlayer(player);
		return player;
	}
}
