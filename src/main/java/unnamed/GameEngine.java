package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Fetches an ad of the screen's size from the ad service named by the MIDlet property
 * Ad-Server-URL: the answer is a PNG, with its click URL in the X-Click-URL header.
 */
final class GameEngine {
	/** Each frame's delay in milliseconds: AnimationTask's step. */
	private static final int FRAME_DELAY = 100;
	private final MIDlet midlet;
	private final int width;
	private final int height;
	/** 1 while loading backward, 2 forward. */
	private int loadMode;
	/** -1 until loaded, then 0 loaded or 1 failed. */
	private int state = -1;
	private String url;
	private Image frame;
	Timeline animation;

	GameEngine(MIDlet midlet, int width, int height) {
		this.midlet = midlet;
		this.width = width;
		this.height = height;
	}

	void startLoading(boolean forward) {
		new LoaderThread(this, forward).start();
	}

	static void setLoadMode(GameEngine engine, int mode) {
		engine.loadMode = mode;
	}

	static void setStatus(GameEngine engine, int status) {
		engine.state = status;
	}

	/**
	 * Fetches the ad, hands the image and its click URL to GameCanvas, starts its animation and
	 * wakes GameCanvas.launch. A failure throws, and LoaderThread reports it.
	 */
	static void load(GameEngine engine, boolean forward) throws IOException {
		// The screen's size goes in the query, as in ?width=240&height=320.
		HttpConnection connection = (HttpConnection) Connector.open(engine.midlet.getAppProperty("Ad-Server-URL")
				+ "?width=" + engine.width + "&height=" + engine.height);
		try {
			// Any answer but 200 throws before the body is read, so frame and url keep their
			// earlier values.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("The ad service answered " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			engine.frame = Image.createImage(in);
			in.close();
			// Null where the answer has no such header.
			engine.url = connection.getHeaderField("X-Click-URL");
		} finally {
			// The connection is closed on failure too; by then the image has already been decoded
			// from the stream.
			connection.close();
		}
		// A single frame, shown for FRAME_DELAY.
		engine.animation = new Timeline(engine, new Image[] { engine.frame }, new int[] { FRAME_DELAY });
		// The image goes in first and the URL second: GameHud.run reads element 0 as the image.
		GameCanvas.getInstance().results.addElement(engine.frame);
		GameCanvas.getInstance().results.addElement(engine.url);
		engine.state = 0;
		new Thread(new AnimationTask(engine.animation)).start();
		// Last, so the woken waiter finds the results and the state already set.
		GameCanvas.wakeWaiter();
	}

	int getState() {
		return state;
	}

	String getUrl() {
		return url;
	}

	/** The frame that is shown now. */
	Image getImage() {
		return frame;
	}

	void setFrame(Image frame) {
		this.frame = frame;
	}
}
