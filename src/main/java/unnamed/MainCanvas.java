package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main screen: the splash, the HUD's banners and a menu of Play and Exit. A chosen item first
 * shows the HUD's interstitial and runs when it ends.
 */
public final class MainCanvas extends Canvas implements Runnable {
	static Image splashImage;
	static boolean showTouchControls;
	static MainCanvas keyHandler;
	private static final String[] ITEMS = { "Play", "Exit" };
	private int selected;
	private boolean overlay;
	private boolean shown;

	MainCanvas() {
		// Full-screen mode comes before the size is read, so the splash is scaled to the whole
		// screen.
		setFullScreenMode(true);
		keyHandler = this;
		// Read once, at construction.
		showTouchControls = hasPointerEvents();
		try {
			splashImage = Bullet.scaleImage(Image.createImage("/res/menu/splash.png"), getWidth(), getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g) {
		// Set on every paint, so a skipped full-screen ad goes back to the main screen.
		TrainShooterMIDlet.midlet.fulladSkipAction = 1;
		GameHud hud = WarGameCanvas.instance.hud;
		if (overlay) {
			// paintOverlay turns false when the interstitial's time is up, or at once without an
			// ad; the chosen item runs then.
			if (!hud.paintOverlay(g)) {
				handleAction(GameHud.overlayAction);
			}
			return;
		}
		g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		hud.setBannerVisible(true);
		hud.paint(g, 0, 0);
		for (int i = 0; i < ITEMS.length; i++) {
			drawItem(g, ITEMS[i], getWidth(), itemTop(i), itemHeight(), i == selected);
		}
	}

	/** Draws one menu row, white text, or dark text on a white bar where it is selected. */
	static void drawItem(Graphics g, String text, int screenWidth, int top, int height, boolean selected) {
		Font font = Theme.labelStyle.font;
		g.setFont(font);
		g.setColor(0xFFFFFF);
		if (selected) {
			// The bar is half the screen wide, centred.
			g.fillRect(screenWidth / 4, top, screenWidth / 2, height);
			g.setColor(0x000000);
		}
		// The text is centred vertically within the row.
		g.drawString(text, screenWidth / 2, top + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	}

	private int itemHeight() {
		return Theme.labelStyle.font.getHeight() + 10;
	}

	private int itemTop(int item) {
		// Item 1 starts at the screen's middle, item 0 one row above it.
		return getHeight() / 2 + (item - 1) * itemHeight();
	}

	protected void keyPressed(int key) {
		if (overlay) {
			// While the interstitial shows, keys go only to the HUD, which skips it on the left
			// soft key.
			WarGameCanvas.instance.hud.keyPressed(key);
			return;
		}
		int action = getGameAction(key);
		if (action == UP && selected > 0) {
			selected--;
		} else if (action == DOWN && selected < ITEMS.length - 1) {
			selected++;
		} else if (action == FIRE) {
			choose(selected);
		}
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		GameHud hud = WarGameCanvas.instance.hud;
		if (overlay) {
			hud.pointerPressed(x, y);
			return;
		}
		// The banners are marked before the HUD sees the tap, since it opens the view only for a
		// marked banner.
		hud.setPressedAreas(y < hud.getTopHeight(), y >= getHeight() - hud.getBottomHeight());
		hud.pointerPressed(x, y);
		for (int i = 0; i < ITEMS.length; i++) {
			if (y >= itemTop(i) && y < itemTop(i) + itemHeight()) {
				choose(i);
			}
		}
		repaint();
	}

	/** Shows the interstitial; the item runs when it ends, or through handleAction when it is skipped. */
	private void choose(int item) {
		selected = item;
		// The HUD passes this to the listener on a skip; paint passes it to handleAction when the
		// time runs out.
		GameHud.overlayAction = item;
		overlay = true;
		WarGameCanvas.instance.hud.setOverlayActive(true);
	}

	/** Runs a menu item: 0 opens the game, 1 ends the MIDlet. */
	void handleAction(int action) {
		// Turned off first, so the next paint draws the menu and does not run the item a second
		// time.
		overlay = false;
		WarGameCanvas.instance.hud.setOverlayActive(false);
		if (action == 0) {
			Display.getDisplay(TrainShooterMIDlet.midlet).setCurrent(WarGameCanvas.instance);
		} else {
			TrainShooterMIDlet.midlet.notifyDestroyed();
		}
	}

	protected void showNotify() {
		shown = true;
		// A new repaint thread on each showing; hideNotify ends it at its next check, at most 100
		// milliseconds later.
		new Thread(this).start();
	}

	protected void hideNotify() {
		shown = false;
	}

	/** Repaints while the screen is shown, so the interstitial ends on time and a loaded ad appears. */
	public void run() {
		while (shown) {
			repaint();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
