/*
 * Starts the MIDlet once and walks through its screens in name order, each test going on from
 * where the last one left off. It paints the main screen and checks one pixel, opens the start
 * screen with Play, and leaves a running game with the right soft key. It then taps Back on the
 * level menu, and finally chooses the second main-menu item, which must end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The MIDlet and its main screen, with the ad service down. The tests run in order, as one visit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest {

	@BeforeClass
	public static void startWithoutAdService() throws Exception {
		start(freePort());
	}

	@Test
	public void a_startsToTheMainScreenWithEmptyBanners() {
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		Image screen = Image.createImage(240, 320);
		((MainCanvas) current()).paint(screen.getGraphics());
		int[] topLeft = new int[1];
		// Reads the single pixel at (2, 2); the mask drops alpha before comparing.
		screen.getRGB(topLeft, 0, 1, 2, 2, 1, 1);
		assertEquals("the splash shows where a banner would be", 0x141E46, topLeft[0] & 0xFFFFFF);
	}

	@Test
	public void b_playOpensTheStartScreen() {
		press(FIRE);
		waitForGame(0);
		assertTrue((Boolean) game("waitingForStart"));
	}

	@Test
	public void c_backReturnsToTheMainScreenAndPlayGoesOnFromThere() {
		press(FIRE);
		// The first press leaves the start screen, and the second picks level 1 from the menu.
		press(FIRE);
		waitForGame(1);
		press(SOFT_RIGHT);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		assertEquals(0, WarGameCanvas.currentState);
		press(FIRE);
		waitForGame(0);
		// Play skips the start screen this time and goes straight to the level menu.
		assertFalse("the level menu shows again", (Boolean) game("waitingForStart"));
	}

	@Test
	public void c_touchingBackOnTheLevelMenuGoesBackAsTheSoftKeyDoes() {
		// Bottom-right corner of the 240 by 320 screen.
		tap(220, 300);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		assertEquals("the touch counts once, so Play goes on to a game", 1, WarGameCanvas.currentState);
	}

	@Test
	public void d_exitEndsTheMidlet() {
		press(SOFT_RIGHT);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		// Moves from Play to the next main-menu item, which FIRE then chooses.
		press(DOWN);
		press(FIRE);
		// Done once the emulator's current MIDlet is no longer the game's own instance.
		waitFor("the MIDlet has ended", () -> MIDletBridge.getCurrentMIDlet() != TrainShooterMIDlet.midlet);
	}
}
