/*
 * Drives the game in the emulator through its level menu and its saved progress. Setup goes from
 * the main screen past the start screen to the level menu. The first test checks that neither keys
 * nor a tap can pick the locked level 2 row. The second finishes level 1 and then level 2,
 * checking the unlocked level each time, with a MIDlet restart in between. Both tests share one
 * session, and each starts from the screen the previous step left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** The level menu and the saved progress. The tests run in order, as one visit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {
	/** The level menu's rows on a 320 pixel screen: 22 pixels each, level 1 from y 44. */
	private static final int ROW = 22, FIRST_ROW = 44;

	@BeforeClass
	public static void startWithoutAdService() throws Exception {
		start(freePort());
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		press(FIRE);
		waitForGame(0);
		press(FIRE);
	}

	@Test
	public void a_aLockedLevelCannotBeChosenByKeysOrTouch() {
		press(DOWN);
		// y is 44 + 22 + 5 = 71, inside the level 2 row (66 to 87), which is still locked here.
		tap(120, FIRST_ROW + ROW + 5);
		press(UP);
		waitFor("the keys are handled", () -> !(Boolean) game("waitingForStart"));
		// Despite DOWN, the tap and UP, the selection stays on row 0, level 1.
		assertEquals(0, ((LevelMenu) game("menu")).selectedIndex);
		assertEquals(0, WarGameCanvas.currentState);
	}

	@Test
	public void b_finishingALevelUnlocksTheNextOneForGood() {
		press(FIRE);
		waitForGame(1);
		waitFor("the helicopter has set the player down", () -> game("helicopterSprite") == null);
		// The engine under the player: the train scrolled to its end.
		setGame("scrollOffset", 2270);
		// The test treats state 4 as the level-up screen.
		waitFor("the level-up screen shows", () -> WarGameCanvas.currentState == 4);
		assertEquals(2, LevelMenu.getUnlockedLevel());
		waitForGame(1);
		assertEquals(2, game("currentLevel"));
		press(SOFT_RIGHT);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the restarted MIDlet shows its main screen", () -> current() == MainCanvas.keyHandler);
		press(FIRE);
		waitForGame(0);
		press(FIRE);
		// The same y of 71 as before, now on an unlocked row, so the tap must start level 2.
		tap(120, FIRST_ROW + ROW + 5);
		waitForGame(1);
		assertEquals(2, game("currentLevel"));
		waitFor("the helicopter has set the player down", () -> game("helicopterSprite") == null);
		setGame("scrollOffset", 2270);
		waitFor("the level-up screen shows", () -> WarGameCanvas.currentState == 4);
		assertEquals(3, LevelMenu.getUnlockedLevel());
	}
}
