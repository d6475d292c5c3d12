package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: one line per lane, one digit per column (0 nothing, 1 to 5 an enemy of that
 * type). What a short line or a missing lane leaves out stays 0.
 */
public final class LevelLoader {

	public int[][] load(String path, int trackLength, int laneCount) {
		int[][] map = new int[laneCount][trackLength];
		InputStream in = getClass().getResourceAsStream(path);
		try {
			int lane = 0;
			int column = 0;
			int c;
			// Reading stops after the last lane, and digits past trackLength on a line are
			// dropped.
			while ((c = in.read()) != -1 && lane < laneCount) {
				if (c == '\n') {
					lane++;
					column = 0;
				} else if (c >= '0' && c <= '9' && column < trackLength) {
					map[lane][column++] = c - '0';
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
