package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The ad's frames, one per image the ad service sent, each with its delay, and the position that
 * is shown.
 */
final class Timeline {
	private final GameEngine engine;
	private final Image[] frames;
	private final int[] delays;
	private int position;
	private boolean running;

	Timeline(GameEngine engine, Image[] frames, int[] delays) {
		this.engine = engine;
		this.frames = frames;
		this.delays = delays;
	}

	int frameCount() {
		return frames.length;
	}

	Image frameAt(int index) {
		return frames[index];
	}

	int delayAt(int index) {
		return delays[index];
	}

	void seek(int position) {
		this.position = position;
	}

	/** Shows the frame at the play position in the full-screen ad view. */
	void repaint() {
		// position must lie within frames, or the array access throws.
		engine.setFrame(frames[position]);
		GameCanvas.getInstance().repaint();
	}

	static void init(Timeline timeline) {
		timeline.position = 0;
		timeline.running = true;
	}

	static boolean isRunning(Timeline timeline) {
		return timeline.running;
	}

	static void advance(Timeline timeline) {
		// No bound here: position can pass getLength.
		timeline.position++;
	}

	static int getPosition(Timeline timeline) {
		return timeline.position;
	}

	/** The last position. */
	static int getLength(Timeline timeline) {
		// 0 for a one-frame ad.
		return timeline.frames.length - 1;
	}
}
