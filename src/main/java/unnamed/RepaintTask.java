package unnamed;

import java.util.TimerTask;

/**
 * The game's tick: advances the game and repaints it.
 */
final class RepaintTask extends TimerTask {
	private final WarGameCanvas canvas;

	RepaintTask(WarGameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// The game advances before the paint, so each paint shows this tick's state.
		canvas.updateScroll();
		canvas.repaint();
	}
}
