package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The train roof shooter's MIDlet. On its first start it makes the game and the main screen and
 * shows the main screen.
 */
public final class TrainShooterMIDlet extends MIDlet {
	public static TrainShooterMIDlet midlet;
	/** Handed to the HUD; nothing sets it. */
	public static boolean isRFWP;
	/** The screen that a skipped full-screen ad goes back to: 1 the main screen, 2 the game. */
	int fulladSkipAction;
	private MainCanvas mainCanvas;

	protected void startApp() {
		// startApp runs again after a pause; the screens are made only on the first start.
		if (mainCanvas == null) {
			// Set first, since the screens reach the MIDlet through it.
			midlet = this;
			// Made before the main screen, whose paint and keys go through WarGameCanvas.instance.
			new WarGameCanvas(this);
			mainCanvas = new MainCanvas();
			callMainCanvas();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void callMainCanvas() {
		Display.getDisplay(this).setCurrent(mainCanvas);
	}
}
