package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Holds the track's tile data; the game sets it, and nothing draws it.
 */
final class TrackRenderer {
	static final int[] defaultTrackData = new int[0];
	private int[] trackData;

	/**
	 * The constructor keeps none of its arguments.
	 */
	TrackRenderer(int screenWidth, int screenHeight, int trackLength, int laneCount, int visibleLanes,
			Canvas canvas, Image tile, int tileSize) {
	}

	void setTrackData(int[] trackData) {
		this.trackData = trackData;
	}
}
