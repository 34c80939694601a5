/*
 * Plays a .3gp video from the Videos folder of a chosen storage root on a full-screen canvas and
 * draws a control overlay over it. startPlayback loads icons, opens and starts the player, then
 * launches a thread whose run loop counts seconds and repaints the progress strip until playback
 * ends. Key presses change volume, pause or resume, skip ahead by a twentieth of the clip, hide
 * the overlay, or swap it for a clock and date drawn from digit images. The fields running,
 * stopped, elapsedSeconds and screenMode are shared by the key handlers, paint and the timer
 * thread.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Canvas that both shows the video and serves as its own progress timer thread.
 */
public final class VideoCanvas extends Canvas implements Runnable {
	public Player mediaPlayer;
	public Thread playThread;
	/**
	 * Volume level in steps of 25 from 0 to 100; paint only has icons for exactly 0, 25, 50, 75
	 * and 100.
	 */
	int volume = 75;
	private VolumeControl volumeControl;
	private FramePositioningControl framePositioning;
	/**
	 * Clip length as returned by Player.getDuration, in microseconds.
	 */
	long duration;
	/**
	 * Seconds counted by run while the player is started; skipForward also advances it.
	 */
	int elapsedSeconds;
	int totalSeconds;
	/**
	 * Horizontal offset of the progress marker within a 120-pixel span.
	 */
	int markerX;
	/**
	 * Keeps the run loop going; it is false after a failed open, after playback ends or after
	 * reset, and togglePlayback treats false as "restart from the beginning".
	 */
	boolean running;
	int cursor = 0;
	/**
	 * 1 shows the control overlay and progress bar, 0 hides it.
	 */
	int screenMode;
	/**
	 * 1 draws the clock and date screen.
	 */
	int clockVisible;
	/**
	 * 1 shows the play icon, 0 the stop icon.
	 */
	int stopped = 0;
	String fileName;
	/**
	 * Drive prefix placed before ":/Videos/" in the file URL, set from the menu choice.
	 */
	String storageRoot;
	Image playIcon;
	Image stopIcon;
	Image volume0Icon;
	Image volume1Icon;
	Image volume2Icon;
	Image volume3Icon;
	Image volume4Icon;
	Image volume5Icon;
	Image lineImage;
	/**
	 * Slots for the eight clock glyphs (hh:mm:ss) and ten date glyphs (dd.mm.yyyy), reloaded on
	 * each clock repaint.
	 */
	Image[] clockDigits;
	Image[] dateDigits;

	public VideoCanvas() {
		this.running = true;
		this.screenMode = 1;
		this.clockVisible = 0;
		this.storageRoot = "0";
		this.clockDigits = new Image[9];
		this.dateDigits = new Image[11];
	}

	/**
	 * fileName and storageRoot must be set first. Image load failures are ignored, which leaves
	 * those icons null.
	 */
	public final void startPlayback() {
		this.running = true;
		try {
			this.playIcon = Image.createImage("/toplay.png");
			this.stopIcon = Image.createImage("/tostop.png");
			this.volume0Icon = Image.createImage("/vol0.png");
			this.volume1Icon = Image.createImage("/vol1.png");
			this.volume2Icon = Image.createImage("/vol2.png");
			this.volume3Icon = Image.createImage("/vol3.png");
			this.volume4Icon = Image.createImage("/vol4.png");
			this.volume5Icon = Image.createImage("/vol5.png");
			this.lineImage = Image.createImage("/lineyka.png");
		} catch (IOException e) {
		}
		try {
			this.mediaPlayer = Manager.createPlayer("file://" + this.storageRoot + ":/Videos/" + this.fileName + ".3gp");
			this.mediaPlayer.prefetch();
			VideoControl vc;
			if ((vc = (VideoControl) this.mediaPlayer.getControl("VideoControl")) != null) {
				vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			}
			this.volumeControl = (VolumeControl) this.mediaPlayer.getControl("VolumeControl");
			this.framePositioning = ((FramePositioningControl) this.mediaPlayer.getControl("FramePositioningControl"));

			this.duration = this.mediaPlayer.getDuration();
			vc.setVisible(true);
			vc.setDisplaySize(176, 400);
			vc.setDisplayLocation(0, 15);
			vc.setDisplayFullScreen(true);

			vc.setDisplaySize(400, 400);

			this.mediaPlayer.start();
		} catch (MediaException e) {
			this.running = false;
			if (this.mediaPlayer != null) {
				this.mediaPlayer.close();
			}
		} catch (IOException e) {
			this.running = false;
			if (this.mediaPlayer != null) {
				this.mediaPlayer.close();
			}
		}
		// The thread starts even after a failure; its loop then exits at once because running is
		// false.
		this.playThread = new Thread(this);
		this.playThread.start();
	}

	/**
	 * Ticks once a second: recomputes the marker, repaints the top 132x13 strip, and counts a
	 * second only while the player is STARTED, so paused time is not counted.
	 */
	public final void run() {
		while (this.running) {
			this.totalSeconds = ((int) (this.duration / 1000000L));
			// Scales elapsed over total onto 120 pixels; at 30 of 120 seconds, markerX is
			// 120*30/120 = 30.
			this.markerX = (120 * this.elapsedSeconds / this.totalSeconds);
			repaint(0, 0, 132, 13);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
			if (this.clockVisible == 1) {
				repaint();
			}
			if ((this.mediaPlayer.getState() == Player.STARTED) && (this.elapsedSeconds <= this.totalSeconds)) {
				this.elapsedSeconds += 1;
			}
			// Playback has ended once the player is no longer started and the counter has reached
			// the length; stopped = 1 swaps the stop icon for the play icon in the bottom strip.
			if ((this.mediaPlayer.getState() != Player.STARTED) && (this.elapsedSeconds >= this.totalSeconds)) {
				this.running = false;
				this.stopped = 1;
				repaint(0, 161, 132, 15);
			}
		}
	}

	/**
	 * Paints a black background, then the overlay when screenMode is 1 and the clock when
	 * clockVisible is 1; anchor 36 is Graphics.BOTTOM|LEFT and 20 is TOP|LEFT.
	 */
	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 200, 200);
		if (this.screenMode == 1) {
			if (this.stopped == 0) {
				g.drawImage(this.stopIcon, 57, 176, 36);
			} else {
				g.drawImage(this.playIcon, 57, 176, 36);
			}
			// Two icons per level, at x 26 and x 75; a level outside these five cases draws
			// neither.
			switch (this.volume) {
			case 75:
				g.drawImage(this.volume2Icon, 26, 176, 36);
				g.drawImage(this.volume4Icon, 75, 176, 36);
				break;
			case 100:
				g.drawImage(this.volume2Icon, 26, 176, 36);
				g.drawImage(this.volume5Icon, 75, 176, 36);
				break;
			case 50:
				g.drawImage(this.volume2Icon, 26, 176, 36);
				g.drawImage(this.volume3Icon, 75, 176, 36);
				break;
			case 25:
				g.drawImage(this.volume1Icon, 26, 176, 36);
				g.drawImage(this.volume3Icon, 75, 176, 36);
				break;
			case 0:
				g.drawImage(this.volume0Icon, 26, 176, 36);
				g.drawImage(this.volume3Icon, 75, 176, 36);
			}
			g.drawImage(this.lineImage, 0, 13, 36);
			g.setColor(0, 0, 0);
			g.setColor(0, 255, 0);
			// Green tick one pixel wide and three tall at x = 6 + cursor*6 + markerX; with cursor
			// 0 and markerX 30 it lands at x 36.
			g.fillRect(6 + this.cursor * 6 + this.markerX, 5, 1, 3);
		}
		if (this.clockVisible == 1) {
			g.setColor(0, 255, 0);
			String fullHour;
			String fullMinute;
			String fullSecond;
			String fullYear;
			String fullMonth;
			String fullDay;

			Calendar calendar = Calendar.getInstance();

			// HOUR gives the 12-hour value, 0 to 11. Each part is padded to two digits so the
			// fixed substring indices each pick one character; a four-digit year passes unchanged.
			fullHour = Integer.toString(calendar.get(Calendar.HOUR));
			fullMinute = Integer.toString(calendar.get(Calendar.MINUTE));
			fullSecond = Integer.toString(calendar.get(Calendar.SECOND));
			fullYear = Integer.toString(calendar.get(Calendar.YEAR));
			// Calendar months are zero-based
			fullMonth = Integer.toString(calendar.get(Calendar.MONTH) + 1);
			fullDay = Integer.toString(calendar.get(Calendar.DATE));
			if (fullYear.length() == 1) {
				fullYear = "0" + fullYear;
			}
			if (fullMonth.length() == 1) {
				fullMonth = "0" + fullMonth;
			}
			if (fullDay.length() == 1) {
				fullDay = "0" + fullDay;
			}
			if (fullHour.length() == 1) {
				fullHour = "0" + fullHour;
			}
			if (fullMinute.length() == 1) {
				fullMinute = "0" + fullMinute;
			}
			if (fullSecond.length() == 1) {
				fullSecond = "0" + fullSecond;
			}
			// Each character maps to an image named after it, so day "07" yields "/0.png" and
			// "/7.png", with "/dot.png" and "/ddot.png" as separators.
			String[] dateItemsPaths = { "/" + fullDay.substring(0, 1) + ".png",
					"/" + fullDay.substring(1, 2) + ".png", "/dot.png",
					"/" + fullMonth.substring(0, 1) + ".png",
					"/" + fullMonth.substring(1, 2) + ".png", "/dot.png",
					"/" + fullYear.substring(0, 1) + ".png",
					"/" + fullYear.substring(1, 2) + ".png",
					"/" + fullYear.substring(2, 3) + ".png",
					"/" + fullYear.substring(3, 4) + ".png" };
			String[] clockItemsPaths = { "/" + fullHour.substring(0, 1) + ".png",
					"/" + fullHour.substring(1, 2) + ".png", "/ddot.png",
					"/" + fullMinute.substring(0, 1) + ".png",
					"/" + fullMinute.substring(1, 2) + ".png", "/ddot.png",
					"/" + fullSecond.substring(0, 1) + ".png",
					"/" + fullSecond.substring(1, 2) + ".png" };
			// A missing image leaves the slot's previous content, or null on the first pass.
			for (int q = 0; q <= 7; q++) {
				try {
					this.clockDigits[q] = Image.createImage(clockItemsPaths[q]);
				} catch (IOException e) {
				}
			}
			for (int q = 0; q <= 9; q++) {
				try {
					this.dateDigits[q] = Image.createImage(dateItemsPaths[q]);
				} catch (IOException e) {
				}
			}
			// Glyphs are stacked in columns, the clock at x 76 and the date at x 31, each digit 17
			// pixels below the previous glyph and each separator 11.
			g.drawImage(this.clockDigits[0], 76, 45, 36);
			g.drawImage(this.clockDigits[1], 76, 62, 36);
			g.drawImage(this.clockDigits[2], 76, 73, 36);
			g.drawImage(this.clockDigits[3], 76, 90, 36);
			g.drawImage(this.clockDigits[4], 76, 107, 36);
			g.drawImage(this.clockDigits[5], 76, 118, 36);
			g.drawImage(this.clockDigits[6], 76, 135, 36);
			g.drawImage(this.clockDigits[7], 76, 152, 36);
			g.drawImage(this.dateDigits[0], 31, 26, 36);
			g.drawImage(this.dateDigits[1], 31, 43, 36);
			g.drawImage(this.dateDigits[2], 31, 54, 36);
			g.drawImage(this.dateDigits[3], 31, 71, 36);
			g.drawImage(this.dateDigits[4], 31, 88, 36);
			g.drawImage(this.dateDigits[5], 31, 99, 36);
			g.drawImage(this.dateDigits[6], 31, 116, 36);
			g.drawImage(this.dateDigits[7], 31, 133, 36);
			g.drawImage(this.dateDigits[8], 31, 150, 36);
			g.drawImage(this.dateDigits[9], 31, 167, 36);
			try {
				Image ic = Image.createImage("/left.png");
				Image ic2 = Image.createImage("/right.png");
				g.drawImage(ic, 0, 5, 20);
				g.drawImage(ic2, 123, 5, 20);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Each check is independent: the game action is looked up once for LEFT, RIGHT and FIRE, while
	 * "#", "2" and "*" are matched by key code.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction;
		if ((gameAction = getGameAction(keyCode)) == LEFT) {
			volumeDown();
		}
		if (keyCode == KEY_POUND) {
			toggleBar();
		}
		if (keyCode == KEY_NUM2) {
			skipForward();
		}
		if (gameAction == RIGHT) {
			volumeUp();
		}
		if (gameAction == FIRE) {
			togglePlayback();
		}
		// Entering the clock screen pauses playback through togglePlayback and hides the overlay;
		// leaving it reverses both.
		if (keyCode == KEY_STAR) {
			if (this.clockVisible == 0) {
				togglePlayback();
				this.clockVisible = 1;
				this.screenMode = 0;
				repaint();
			} else {
				this.clockVisible = 0;
				this.screenMode = 1;
				togglePlayback();
				repaint();
			}
		}
	}

	/**
	 * Stops the run loop after its current sleep and zeroes the counter; the caller closes the
	 * player.
	 */
	public final void reset() {
		this.running = false;
		this.elapsedSeconds = 0;
	}

	/**
	 * 75 becomes 100, and 100 stays 100 because the guard fails; the level is reapplied and the
	 * icon strip repainted either way.
	 */
	private void volumeUp() {
		if (this.volume <= 75) {
			this.volume += 25;
		}
		this.volumeControl.setLevel(this.volume);
		repaint(0, 161, 132, 15);
	}

	/**
	 * Same as volumeUp in reverse, with a floor of 0.
	 */
	private void volumeDown() {
		if (this.volume >= 25) {
			this.volume -= 25;
		}
		this.volumeControl.setLevel(this.volume);
		repaint(0, 161, 132, 15);
	}

	/**
	 * A started player is paused; a player that is not started, with its loop ended, is closed and
	 * reopened from the start, which spawns a new timer thread; otherwise a paused player resumes.
	 */
	private void togglePlayback() {
		if (this.mediaPlayer.getState() == Player.STARTED) {
			try {
				this.mediaPlayer.stop();
				this.stopped = 1;
				repaint(0, 161, 132, 15);
			} catch (MediaException e) {
			}
		} else if (!this.running) {
			this.mediaPlayer.close();
			this.elapsedSeconds = 0;
			this.running = true;
			this.stopped = 0;
			repaint(0, 161, 132, 15);
			startPlayback();
		} else {
			try {
				this.mediaPlayer.start();
				this.stopped = 0;
				repaint(0, 161, 132, 15);
			} catch (MediaException e) {
			}
		}
	}

	/**
	 * Jumps ahead one twentieth of the clip in frames and adds the same fraction in seconds to the
	 * counter. For a 200-second clip the step is 10 seconds, allowed while elapsedSeconds is at
	 * most 190; clips under 20 seconds give a step of 0.
	 */
	private void skipForward() {
		int frameDuration = this.framePositioning.mapTimeToFrame(this.duration);
		frameDuration /= 20;
		int timeDuration = this.totalSeconds / 20;
		int skipLimit = this.totalSeconds - timeDuration;
		if (this.elapsedSeconds <= skipLimit) {
			this.framePositioning.skip(frameDuration);
			this.elapsedSeconds += timeDuration;
		}
	}

	/**
	 * Turns the overlay on or off and repaints the whole screen.
	 */
	private void toggleBar() {
		if (this.screenMode == 1) {
			this.screenMode = 0;
			repaint();
		} else {
			this.screenMode = 1;
			repaint();
		}
	}
}
