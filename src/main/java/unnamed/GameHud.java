package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The ad banners, a strip at the top of the screen and one at the bottom, and the interstitial
 * that covers the screen for a few seconds. It fetches the ad on a thread of its own through
 * GameCanvas.launch; a tap on a banner opens GameCanvas as the full-screen ad view.
 */
public final class GameHud implements Runnable {
	/** What the screen that shows the interstitial does once it ends. */
	static int overlayAction;
	/**
	 * How long the interstitial shows, counted from setOverlayActive(true).
	 */
	private static final long OVERLAY_MILLIS = 3000L;
	/**
	 * The key code the tests press as SOFT_LEFT.
	 */
	private static final int SOFT_KEY_LEFT = -6;
	private final MIDlet midlet;
	private final int width;
	private final int height;
	private final int bannerHeight;
	private final GameEventListener gameListener;
	private final KeyEventListener keyListener;
	private Image ad;
	private Image banner;
	private boolean bannerVisible = true;
	private boolean topPressed;
	private boolean bottomPressed;
	private boolean overlayActive;
	private long overlayStart;
	private boolean viewStarted;

	private GameHud(MIDlet midlet, int width, int height, GameEventListener gameListener,
			KeyEventListener keyListener) {
		this.midlet = midlet;
		this.width = width;
		this.height = height;
		// Each banner is a tenth of the screen's height: 32 pixels on a 320-high screen.
		this.bannerHeight = height / 10;
		this.gameListener = gameListener;
		this.keyListener = keyListener;
	}

	static GameHud create(MIDlet midlet, int width, int height, GameEventListener gameListener,
			KeyEventListener keyListener, boolean isRFWP) {
		GameHud hud = new GameHud(midlet, width, height, gameListener, keyListener);
		// The fetch runs on its own thread, so create returns at once and the banners stay empty
		// until the ad arrives.
		new Thread(hud).start();
		return hud;
	}

	/** Fetches the ad; without one the banners stay empty and there is no interstitial. */
	public void run() {
		Vector results = GameCanvas.launch(midlet);
		if (results != null) {
			// The banner is the ad stretched to the screen's width and bannerHeight; ad keeps the
			// full-size image for the interstitial.
			banner = Bullet.scaleImage((Image) results.elementAt(0), width, bannerHeight);
			ad = (Image) results.elementAt(0);
			keyListener.requestRedraw();
		}
	}

	int getTopHeight() {
		return bannerHeight;
	}

	int getBottomHeight() {
		return bannerHeight;
	}

	void setBannerVisible(boolean visible) {
		bannerVisible = visible;
	}

	void paint(Graphics g, int x, int y) {
		if (bannerVisible && banner != null) {
			g.drawImage(banner, x, y, Graphics.TOP | Graphics.LEFT);
			// The same banner again at the bottom, its top bannerHeight above the screen's foot.
			g.drawImage(banner, x, y + height - bannerHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Marks which banner the next tap is on. */
	void setPressedAreas(boolean top, boolean bottom) {
		topPressed = top;
		bottomPressed = bottom;
	}

	void pointerPressed(int x, int y) {
		// While the interstitial shows, any tap skips it and opens no banner.
		if (overlayShowing()) {
			skipOverlay();
		} else if (bannerVisible && banner != null
				&& (topPressed && y < bannerHeight || bottomPressed && y >= height - bannerHeight)) {
			openView();
		}
	}

	void keyPressed(int key) {
		if (key == SOFT_KEY_LEFT && overlayShowing()) {
			skipOverlay();
		}
	}

	/** Starts the interstitial's time when it turns active. */
	void setOverlayActive(boolean active) {
		// Only the change from inactive restarts the time, so setting it active again does not
		// lengthen it.
		if (active && !overlayActive) {
			overlayStart = System.currentTimeMillis();
		}
		overlayActive = active;
	}

	/** Draws the interstitial; false once it has ended, and at once where no ad has loaded. */
	boolean paintOverlay(Graphics g) {
		if (!overlayShowing()) {
			return false;
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.drawImage(ad, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0xFFFFFF);
		g.setFont(Theme.labelStyle.font);
		g.drawString("Skip", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		return true;
	}

	private boolean overlayShowing() {
		return overlayActive && ad != null && System.currentTimeMillis() - overlayStart < OVERLAY_MILLIS;
	}

	private void skipOverlay() {
		// Turned off before the listener runs, so the listener finds the interstitial already
		// ended.
		overlayActive = false;
		gameListener.onOverlayFinished(overlayAction);
	}

	/** Shows the full-screen ad view, and the screen before it again once the view ends. */
	private void openView() {
		GameCanvas view = GameCanvas.getInstance();
		// Commands and listener are added on the first opening only; later openings reuse them.
		if (!viewStarted) {
			viewStarted = true;
			view.addCommand(new Command("OK", Command.OK, 1));
			view.addCommand(new Command("Exit", Command.EXIT, 1));
			view.setCommandListener(view);
		}
		final Display display = Display.getDisplay(midlet);
		final Displayable previous = display.getCurrent();
		// Set before the view's thread starts; the watcher below goes back once it turns false.
		GameCanvas.running = true;
		new Thread(view).start();
		display.setCurrent(view);
		new Thread() {
			public void run() {
				while (GameCanvas.running) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Back to the screen that was current when the banner was tapped.
				display.setCurrent(previous);
			}
		}.start();
	}
}
