/*
 * Drives the player MIDlet end to end through the emulator's display. The shown helper polls until
 * a screen with the wanted title is current, and key and press feed key codes and command
 * selections into that same display. Each test then checks fields of the MIDlet or of its
 * VideoCanvas. Playback tests start through play, which walks from Menu to Player and on to the
 * untitled canvas. Their timing checks rest on Thread.sleep against the wall clock that the stub
 * player also counts on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Objects;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet in MicroEmulator's headless phone and presses through its screens as a user would.
public class PlayerTest {
	/**
	 * Raw key codes the tests send for joystick down, left, right and fire; digit and symbol keys
	 * are sent as their character values instead.
	 */
	private static final int DOWN = -2;
	private static final int LEFT = -3;
	private static final int RIGHT = -4;
	private static final int FIRE = -5;

	private player midlet;
	private DisplayAccess display;

	@Before
	public void start() throws Exception {
		// Must be set before the emulator starts, because the stub Manager resolves file locators
		// against phone.root, so the videos played below are read from under src/test/resources.
		System.setProperty("phone.root", "src/test/resources");
		// Has to run first, since the MIDlet and its display are only fetched from MIDletBridge
		// once the emulator has launched the MIDlet class player.
		Headless.main(new String[] { "--usesystemclassloader", "player" });
		this.midlet = (player) MIDletBridge.getCurrentMIDlet();
		this.display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	@Test
	public void startShowsMenu() throws Exception {
		List menu = (List) shown("Menu");
		assertEquals(2, menu.size());
		assertEquals("from telefone", menu.getString(0));
		assertEquals("from card", menu.getString(1));
		assertEquals("[exit]", labels(menu));
	}

	@Test
	public void choosingStorageOpensPlayerForm() throws Exception {
		shown("Menu");
		key(FIRE);
		Form form = (Form) shown("Player");
		// The first menu entry gives storage root 0, and the second, reached by DOWN, gives 4, as
		// checked further down.
		assertEquals("0", canvas().storageRoot);
		assertEquals("3", this.midlet.fileNameField.getString());
		assertEquals("<button 2-scrolling>", ((StringItem) form.get(1)).getText());
		assertEquals("<joystick left-sound off>", ((StringItem) form.get(4)).getText());
		assertEquals("[back, play]", labels(form));
		press("back");
		shown("Menu");
		key(DOWN);
		key(FIRE);
		shown("Player");
		assertEquals("4", canvas().storageRoot);
	}

	@Test
	public void exitEndsMidlet() throws Exception {
		shown("Menu");
		press("exit");
		assertNull(MIDletBridge.getMIDletContext(this.midlet));
	}

	@Test
	public void playCountsSecondsAndStopsAtEnd() throws Exception {
		VideoCanvas canvas = play("3");
		assertEquals("[stop, exit]", labels(canvas));
		// The test video lasts 2500000 microseconds, that is 2.5 seconds.
		assertEquals(2500000L, canvas.duration);
		Thread.sleep(1500);
		assertEquals(1, canvas.elapsedSeconds);
		assertEquals(60, canvas.markerX);
		paint(canvas);
		// After about 3.5 seconds in all, playback has passed the 2.5 second end, so the canvas
		// has stopped once and holds 2 whole seconds; FIRE then restarts from 0 because the
		// player's media time equals its duration.
		Thread.sleep(2000);
		assertFalse(canvas.running);
		assertEquals(2, canvas.elapsedSeconds);
		assertEquals(1, canvas.stopped);
		key(FIRE);
		assertTrue(canvas.running);
		assertEquals(0, canvas.elapsedSeconds);
		assertEquals(Player.STARTED, canvas.mediaPlayer.getState());
	}

	@Test
	public void keysPauseSkipAndSetVolume() throws Exception {
		VideoCanvas canvas = play("3");
		// FIRE pauses, so the 1.2 second sleep adds no elapsed second.
		key(FIRE);
		assertEquals(Player.PREFETCHED, canvas.mediaPlayer.getState());
		Thread.sleep(1200);
		assertEquals(0, canvas.elapsedSeconds);
		long time = canvas.mediaPlayer.getMediaTime();
		// While paused, no clock time is added between the two reads, so the key 2 jump shows as
		// exactly 125000 microseconds.
		key('2');
		assertEquals(time + 125000L, canvas.mediaPlayer.getMediaTime());
		// Two presses reach 100 and five presses back reach 0, so the volume stays within 0 to 100
		// and is passed on to the player's VolumeControl.
		key(RIGHT);
		key(RIGHT);
		assertEquals(100, canvas.volume);
		for (int i = 0; i < 5; i++) {
			key(LEFT);
		}
		assertEquals(0, canvas.volume);
		assertEquals(0, ((VolumeControl) canvas.mediaPlayer.getControl("VolumeControl")).getLevel());
		key(FIRE);
		assertEquals(Player.STARTED, canvas.mediaPlayer.getState());
	}

	@Test
	public void starShowsClockAndPausesHashHidesBar() throws Exception {
		VideoCanvas canvas = play("3");
		// The first # gives screen mode 0 and the second gives 1.
		key('#');
		assertEquals(0, canvas.screenMode);
		key('#');
		assertEquals(1, canvas.screenMode);
		// Star shows the clock and pauses playback; painting does not resume it, and a second star
		// hides the clock and starts the player again.
		key('*');
		assertEquals(1, canvas.clockVisible);
		paint(canvas);
		assertEquals(Player.PREFETCHED, canvas.mediaPlayer.getState());
		key('*');
		assertEquals(0, canvas.clockVisible);
		assertEquals(Player.STARTED, canvas.mediaPlayer.getState());
	}

	@Test
	public void stopReturnsToMenu() throws Exception {
		VideoCanvas canvas = play("3");
		press("stop");
		shown("Menu");
		assertFalse(canvas.running);
		assertEquals(Player.CLOSED, canvas.mediaPlayer.getState());
	}

	@Test
	public void missingFileShowsAlert() throws Exception {
		shown("Menu");
		key(FIRE);
		shown("Player");
		// No file 9 exists under the storage root, so play must end on an alert titled no such
		// file.
		this.midlet.fileNameField.setString("9");
		press("play");
		shown("no such file");
	}

	private VideoCanvas play(String name) throws Exception {
		shown("Menu");
		key(FIRE);
		shown("Player");
		this.midlet.fileNameField.setString(name);
		press("play");
		// The video canvas has no title, so this waits for a screen whose title is null, which
		// Objects.equals in shown matches.
		return (VideoCanvas) shown(null);
	}

	private void paint(VideoCanvas canvas) {
		// Paints into an off-screen 176 by 220 image, so the paint code runs without a real
		// screen.
		canvas.paint(Image.createImage(176, 220).getGraphics());
	}

	private VideoCanvas canvas() throws Exception {
		// Read through reflection with setAccessible, so the check works whatever the field's
		// access is.
		java.lang.reflect.Field videoCanvas = player.class.getDeclaredField("videoCanvas");
		videoCanvas.setAccessible(true);
		return (VideoCanvas) videoCanvas.get(this.midlet);
	}

	private Displayable shown(String title) throws InterruptedException {
		Displayable d = this.display.getCurrent();
		// Polls up to 40 times at 50 ms, about 2 seconds, then the assertion reports the title
		// actually shown.
		for (int i = 0; i < 40 && (d == null || !Objects.equals(title, d.getTitle())); i++) {
			Thread.sleep(50);
			d = this.display.getCurrent();
		}
		assertEquals(title, d.getTitle());
		return d;
	}

	private String labels(Displayable d) throws Exception {
		Vector<String> labels = new Vector<String>();
		for (Object c : commands(d)) {
			labels.add(((Command) c).getLabel());
		}
		return labels.toString();
	}

	private Vector<?> commands(Displayable d) throws Exception {
		// The command list is reached through reflection, and its order gives the order of the
		// labels compared in the tests.
		java.lang.reflect.Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (Vector<?>) getCommands.invoke(d);
	}

	private void press(String label) throws Exception {
		Displayable d = this.display.getCurrent();
		for (Object c : commands(d)) {
			// Every command with this label is fired, and a label the screen lacks fires nothing,
			// so the next shown or assert is what fails.
			if (((Command) c).getLabel().equals(label)) {
				this.display.commandAction((Command) c, d);
			}
		}
	}

	private void key(int code) throws InterruptedException {
		this.display.keyPressed(code);
		this.display.keyReleased(code);
		// Gives the MIDlet 100 ms to handle the key before the test reads its state.
		Thread.sleep(100);
	}
}
