/*
 * Lists levels 1 to levelCount and keeps one selected. Each selection at once loads that level's
 * map into WarGameCanvas.instance, so starting play (state 1) needs no further loading. The
 * highest unlocked level is one byte in record 1 of the "levels" store, read as 1 when the store
 * is empty or fails, and keys and taps reach only unlocked levels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The level menu: levels 1 to levelCount, the locked ones marked. It hands the game the map of the
 * selected level and starts it on FIRE or a tap. The highest unlocked level is kept in a record
 * store.
 */
public final class LevelMenu {
	private static final String STORE_NAME = "levels";
	public int selectedIndex;
	private final int screenWidth;
	private final int screenHeight;
	private final int laneCount;
	private final int trackLength;
	private final int levelCount;
	private final int rowHeight;
	private final LevelLoader loader = new LevelLoader();

	public LevelMenu(int screenWidth, int screenHeight, int laneCount, int trackLength, int levelCount) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.laneCount = laneCount;
		this.trackLength = trackLength;
		this.levelCount = levelCount;
		// Rows are spaced for levelCount plus four: a screen 320 high with 10 levels gives 320 /
		// 14 = 22.
		rowHeight = screenHeight / (levelCount + 4);
		// Loads level 1's map, so WarGameCanvas.instance must be set before this runs.
		select(0);
	}

	private void select(int index) {
		selectedIndex = index;
		WarGameCanvas.instance.setLevelMap(
				loader.load("/res/level/level_" + (index + 1) + ".txt", trackLength, laneCount));
	}

	private int rowTop(int index) {
		return rowHeight * (index + 2);
	}

	public void paint(Graphics g) {
		g.drawImage(MainCanvas.splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		int unlocked = getUnlockedLevel();
		for (int i = 0; i < levelCount; i++) {
			MainCanvas.drawItem(g, "Level " + (i + 1) + (i < unlocked ? "" : " (locked)"),
					screenWidth, rowTop(i), rowHeight, i == selectedIndex);
		}
	}

	public void keyPressed(int key) {
		// Raw key codes are -1 up, -2 down and -5 fire; down stops at the last unlocked level.
		if (key == -1 && selectedIndex > 0) {
			select(selectedIndex - 1);
		} else if (key == -2 && selectedIndex < getUnlockedLevel() - 1) {
			select(selectedIndex + 1);
		} else if (key == -5) {
			WarGameCanvas.currentState = 1;
		}
	}

	public void pointerPressed(int x, int y) {
		// Integer division truncates toward zero, so a tap just above the first row still gives 0,
		// and the y check rejects it: with rowTop(0) 44 and rowHeight 22, y 30 gives -14 / 22 = 0.
		int index = (y - rowTop(0)) / rowHeight;
		if (y >= rowTop(0) && index < getUnlockedLevel()) {
			select(index);
			WarGameCanvas.currentState = 1;
		}
	}

	public static int getUnlockedLevel() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				return store.getNumRecords() == 0 ? 1 : store.getRecord(1)[0];
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return 1;
		}
	}

	public static void saveUnlockedLevel(int level) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				// Only levels up to 127 read back unchanged from the signed byte; the first save
				// adds record 1 and later ones overwrite it.
				byte[] record = { (byte) level };
				if (store.getNumRecords() == 0) {
					store.addRecord(record, 0, 1);
				} else {
					store.setRecord(1, record, 0, 1);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
