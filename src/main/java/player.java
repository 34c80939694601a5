/*
 * Offers a choice of storage, asks for a numeric file name, and hands both to a VideoCanvas to
 * play. commandAction routes every command: the menu's select builds the form, play starts the
 * canvas and shows it or an alert, and back and stop return to the menu by calling startApp again.
 * A single VideoCanvas is created once and reused for every play.
 */
import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class player extends MIDlet implements CommandListener {

	private Command exitCommand = new Command("exit", Command.EXIT, 2);
	private Command playCommand = new Command("play", Command.OK, 1);
	private Command stopCommand;
	private Command backCommand;
	private Command selectCommand;
	private List menuList;
	public Display display;
	private VideoCanvas videoCanvas;
	public TextField fileNameField;

	public player() {
		this.stopCommand = new Command("stop", Command.OK, 1);
		this.backCommand = new Command("back", Command.OK, 1);
		this.selectCommand = new Command("S", Command.ITEM, 1);
		this.videoCanvas = new VideoCanvas();
	}

	/**
	 * Rebuilds the menu on each call, which is how back and stop return to it.
	 */
	public final void startApp() {
		this.display = Display.getDisplay(this);
		String[] sources = { "from telefone", "from card" };
		// Implicit list with its own select command, so choosing an entry sends selectCommand to
		// commandAction.
		this.menuList = new List("Menu", List.IMPLICIT, sources, null);
		this.menuList.addCommand(this.exitCommand);
		this.menuList.setSelectCommand(this.selectCommand);
		this.menuList.setCommandListener(this);
		this.display.setCurrent(this.menuList);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == this.exitCommand) {
			notifyDestroyed();
		}
		// fileName must be copied before startPlayback, which builds the file URL from it; running
		// afterwards tells whether the open succeeded.
		if (c == this.playCommand) {
			this.videoCanvas.fileName = this.fileNameField.getString();
			this.videoCanvas.startPlayback();
			if (this.videoCanvas.running) {
				// Keeps the backlight on during playback.
				Light.setLightOn();
				this.videoCanvas.addCommand(this.stopCommand);
				this.videoCanvas.addCommand(this.exitCommand);
				this.videoCanvas.setCommandListener(this);
				this.display.setCurrent(this.videoCanvas);
			} else {
				this.display.setCurrent(new Alert("no such file"));
			}
		}
		// Index 0 maps to root "0"; any other index maps to "4".
		if (c == this.selectCommand) {
			if (this.menuList.getSelectedIndex() == 0) {
				this.videoCanvas.storageRoot = "0";
			} else {
				this.videoCanvas.storageRoot = "4";
			}
			Form playerForm = new Form("Player");
			// Numeric field with default "3" and at most 25 characters, so file names are digits
			// only.
			this.fileNameField = new TextField("file name without extention, wich saved in Videos", "3", 25, TextField.NUMERIC);
			playerForm.append(this.fileNameField);
			playerForm.append("<button 2-scrolling>");
			playerForm.append("<joystick press-stop/play>");
			playerForm.append("<joystick right-sound on>");
			playerForm.append("<joystick left-sound off>");
			playerForm.addCommand(this.backCommand);
			playerForm.addCommand(this.playCommand);
			playerForm.setCommandListener(this);
			this.display.setCurrent(playerForm);
		}
		if (c == this.backCommand) {
			startApp();
		}
		// reset ends the timer loop before the player is closed.
		if (c == this.stopCommand) {
			this.videoCanvas.reset();
			this.videoCanvas.mediaPlayer.close();
			startApp();
		}
	}
}
