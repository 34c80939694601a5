// Stand-in for the phone's video player: it reads a 3GP/MP4 file's duration and frame count and plays it on a real clock,
// but draws no pictures and makes no sound (the phone's video renderer and speaker are not rebuilt).
package javax.microedition.media;

import java.io.File;
import java.io.IOException;

import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

/**
 * Keeps Player state and media time on a wall clock, reading duration and video frame count from
 * the file's movie header and tracks.
 */
final class FilePlayer implements Player, VideoControl, VolumeControl, FramePositioningControl {
	private long duration;
	private long frames;
	private int state = UNREALIZED;
	private long mediaTime;
	private long startedAt;
	private int level = 100;
	private boolean muted;

	FilePlayer(File file) throws IOException, MediaException {
		try (IsoFile isoFile = new IsoFile(file)) {
			MovieBox movie = isoFile.getMovieBox();
			MovieHeaderBox header = movie.getMovieHeaderBox();
			this.duration = header.getDuration() * 1000000L / header.getTimescale();
			for (TrackBox track : movie.getBoxes(TrackBox.class)) {
				if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
					this.frames = track.getSampleTableBox().getSampleSizeBox().getSampleCount();
				}
			}
		} catch (RuntimeException e) {
			throw new MediaException("not a 3GP/MP4 file: " + file);
		}
	}

	public void realize() {
		if (this.state == UNREALIZED) {
			this.state = REALIZED;
		}
	}

	public void prefetch() {
		this.state = PREFETCHED;
	}

	public void start() {
		long time = getMediaTime();
		moveTo(time < this.duration ? time : 0);
		this.state = STARTED;
	}

	public void stop() {
		this.mediaTime = getMediaTime();
		this.state = PREFETCHED;
	}

	public void deallocate() {
	}

	public void close() {
		this.state = CLOSED;
	}

	public long setMediaTime(long time) {
		moveTo(time);
		return time;
	}

	public long getMediaTime() {
		if (this.state != STARTED) {
			return this.mediaTime;
		}
		return Math.min(this.duration, this.mediaTime + (System.currentTimeMillis() - this.startedAt) * 1000L);
	}

	public int getState() {
		if (this.state == STARTED && getMediaTime() >= this.duration) {
			stop();
		}
		return this.state;
	}

	public long getDuration() {
		return this.duration;
	}

	public String getContentType() {
		return "video/3gpp";
	}

	/**
	 * The loop count is ignored here, unlike JSR-135, where playback repeats that many times.
	 */
	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped, so no END_OF_MEDIA or other event is delivered; the end is noticed
	 * only when getState is polled.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		if (type.equals("VideoControl") || type.equals("VolumeControl") || type.equals("FramePositioningControl")) {
			return this;
		}
		return null;
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public void setMute(boolean mute) {
		this.muted = mute;
	}

	public boolean isMuted() {
		return this.muted;
	}

	public int setLevel(int level) {
		this.level = level;
		return this.level;
	}

	public int getLevel() {
		return this.level;
	}

	public int mapTimeToFrame(long time) {
		return (int) (time * this.frames / this.duration);
	}

	public int skip(int count) {
		moveTo(getMediaTime() + count * this.duration / this.frames);
		return count;
	}

	private void moveTo(long time) {
		this.mediaTime = time;
		this.startedAt = System.currentTimeMillis();
	}
}
