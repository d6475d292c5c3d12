/*
 * Shows the engine's image on a canvas. A tap on the image, the OK command, or FIRE after RIGHT
 * opens the engine's URL, while EXIT, or FIRE otherwise, closes the view. launch creates the
 * engine, starts it loading and blocks the caller until wakeWaiter runs. It then returns the
 * results vector only if the engine's state is 0 or 3. paint centres the current image, first
 * stretching it to the screen size when it is over 100 pixels tall, and run drives repaints and
 * steps through the engine's animation frames.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener{
	private Image frame;
	private int pointerX;
	private int pointerY;
	private int offsetX;
	private int offsetY;
	private int frameWidth;
	private int frameHeight;
	private int keyState;

	/**
	 * Set by launch before the engine starts loading and cleared in wakeWaiter; launch waits while
	 * it is set.
	 */
	private static boolean waiting = false;
	/**
	 * When set, run skips its 50 ms repaint loop.
	 */
	static boolean paused = false;
	static boolean running = false;
	private static Object lock = new Object();
	protected static MIDlet midlet;
	private static int screenWidth;
	private static int screenHeight;
	protected Vector results;
	private GameEngine engine;
	/**
	 * Created when the class loads, so the static screen size is read at that point; launch and
	 * paint both go through this one instance.
	 */
	private static GameCanvas instance = new GameCanvas();

	private GameCanvas() {
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Returns null on any exception or when the engine ends in a state other than 0 or 3.
	 * Otherwise it returns the results vector, which is created empty here with capacity 2.
	 */
	public static Vector launch(MIDlet midlet){
		try{
			GameCanvas.midlet = midlet;
			getInstance().results = new Vector(2);
			paused = false;
			// Set before loading starts, so a wakeWaiter call that comes before the wait below
			// still clears the flag and the caller does not block forever.
			waiting = true;
			getInstance().engine = new GameEngine(GameCanvas.midlet,
					screenWidth, screenHeight);
			getInstance().engine.startLoading(false);
			// Block until wakeWaiter() has been called
			synchronized (lock) {
				try{
					// Testing the flag in a loop means a notify that came first, or a spurious
					// wakeup, cannot leave the caller blocked or released wrongly.
					while (waiting)
						lock.wait();
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
			if (getInstance().engine.getState() != 0 && getInstance().engine.getState() != 3){
				return null;
			}else{
				return getInstance().results;
			}
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Only rebuilds the instance if it is null, and that also re-reads the static screen size in
	 * the constructor.
	 */
	static GameCanvas getInstance() {
		if (instance != null)
			return instance;
		return instance = new GameCanvas();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			openUrl();
		}else if (command.getCommandType() == Command.EXIT) {
			dismiss();
		}
	}

	/**
	 * Stops the repaint loops, then hands the engine's URL to the platform. If platformRequest
	 * reports that the MIDlet must exit first, it is destroyed. The display is then cleared,
	 * unless platformRequest throws.
	 */
	private void openUrl() {
		running = false;
		String url = this.engine.getUrl();
		try {
			if (midlet.platformRequest(url)) {
				midlet.notifyDestroyed();
			}
			clearDisplay();
		}catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void dismiss() {
		running = false;
		Display.getDisplay(midlet).setCurrent(null);
	}

	protected static void wakeWaiter() {
		synchronized (lock) {
			try {
				// The flag is cleared while the lock is held, so the waiter sees it as false once
				// it reacquires the lock after notify.
				lock.notify();
				waiting = false;
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public final void pointerDragged(int x, int y){
		pointerX = x;
		pointerY = y;
		repaint();
	}

	public final void paint(Graphics g) {
		// Saves the caller's clip so it can be restored at the end, after the full-canvas clip
		// used below.
		int[] clip = new int[4];
		clip[0] = g.getClipX();
		clip[1] = g.getClipY();
		clip[2] = g.getClipWidth();
		clip[3] = g.getClipHeight();

		// Fills the whole canvas with RGB 0xF5F5F5 before the image is drawn.
		g.setColor(16119285);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (null != getInstance().engine) {
			getInstance().frame = getInstance().engine.getImage();
			if (null != getInstance().frame) {
				frameWidth = getInstance().frame.getWidth();
				frameHeight = getInstance().frame.getHeight();
				Image source;
				if (frameHeight > 100) {
					// Stretch to the screen size: columns first, then rows (16.16 fixed point)
					Image image = getInstance().frame;
					int sourceWidth = image.getWidth();
					int sourceHeight = image.getHeight();
					Image scaledImageX = Image.createImage(screenWidth,
							sourceHeight);
					Graphics g2 = scaledImageX.getGraphics();

					// Source pixels per screen pixel in 16.16 fixed point. For a 120-wide source
					// on a 240-wide screen, scaleX is 32768 (0.5) and sampleOffsetX 16384, so screen
					// column 3 samples source column (3*32768+16384)>>16 = 1.
					int scaleX = (sourceWidth << 16) / screenWidth;
					int sampleOffsetX = scaleX / 2;

					int x;
					for (x = 0; x < screenWidth; ++x) {
						g2.setClip(x, 0, 1, sourceHeight);
						int sourceXfixed = x * scaleX + sampleOffsetX;
						int sourceX = sourceXfixed >> 16;
						// With a one-column clip, shifting the whole image left by sourceX copies
						// just that source column into column x.
						g2.drawImage(image, x - sourceX, 0, Graphics.TOP | Graphics.LEFT);
					}
					// In the second pass, rows are sampled the same way from the column-stretched
					// image. For example, a 160-tall source on a 320-tall screen gives scaleY
					// 32768, so screen row 5 reads row (5*32768+16384)>>16 = 2.
					Image scaledImageY = Image.createImage(screenWidth,
							screenHeight);
					g2 = scaledImageY.getGraphics();
					int scaleY = (sourceHeight << 16) / screenHeight;
					int sampleOffsetY = scaleY / 2;

					for (int y = 0; y < screenHeight; ++y) {
						g2.setClip(0, y, screenWidth, 1);
						int sourceYfixed = y * scaleY + sampleOffsetY;
						int sourceY = sourceYfixed >> 16;
						g2.drawImage(scaledImageX, 0, y - sourceY, Graphics.TOP | Graphics.LEFT);
					}
					source = scaledImageY;
					frameWidth = source.getWidth();
					frameHeight = source.getHeight();
				} else {
					source = getInstance().frame;
				}
				// Kept for the hit test in pointerPressed. For a stretched frame the offsets are 0
				// and the size is the screen size, so any tap on the screen counts.
				offsetX = (screenWidth - frameWidth) / 2;
				offsetY = (screenHeight - frameHeight) / 2;

				g.drawImage(source, this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}else{
				// With an engine but no image yet, the view is removed from the display.
				clearDisplay();
			}
		}
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	protected final void pointerPressed(int x, int y){
		pointerX = x;
		pointerY = y;
		// Bounds are inclusive, so a tap on the frame's far edge still opens the URL.
		if (pointerX >= offsetX && pointerX <= offsetX + frameWidth
				&& pointerY >= offsetY && pointerY <= offsetY + frameHeight) {
			openUrl();
		}
		repaint();
	}

	protected final void pointerReleased(int x, int y){
		pointerX = x;
		pointerY = y;
		repaint();
	}

	/**
	 * RIGHT and LEFT only record a choice. FIRE opens the URL if RIGHT was the last choice and
	 * otherwise dismisses, which includes the case where no direction has been pressed yet.
	 */
	protected final void keyPressed(int keyCode){
		switch (getGameAction(keyCode)) {
		case RIGHT:
			keyState = 1;
			break;
		case LEFT:
			keyState = 2;
			break;
		case FIRE:
			if (this.keyState == 1) {
				openUrl();
			}else
				dismiss();
			break;
		}
		repaint();
	}

	private static void clearDisplay(){
		Display.getDisplay(midlet).setCurrent(null);
	}

	protected final void keyReleased(int keyCode){}

	public final void run() {
		if (!paused) {
			// Repaints until the view is dismissed or its URL opened, which also ends the animation
			// loop below.
			while (running){
				try {
					repaint();
					synchronized (this) {
						wait(50L);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// Each pass plays every animation frame once. It sets the frame, forces the paint with
		// serviceRepaints, then sleeps for that frame's delay. running is checked only between
		// full passes.
		if (engine != null 
				&& getInstance().engine.getImage() != null) {
			while (running) {
				int numEffectImages = engine.animation.frameCount();
				for (int i = 0; i < numEffectImages; ++i) {
					engine.setFrame(engine.animation.frameAt(i));
					int delay = engine.animation.delayAt(i);
					repaint();
					serviceRepaints();
					try{
						Thread.sleep(delay);
					}catch(Exception ex){}
				}
			}
		}
	}

}
