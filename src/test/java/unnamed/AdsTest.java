/*
 * Starts the ad service as a separate Java process on a free port, waits until it accepts
 * connections, records the emulator's messages and starts the MIDlet pointed at it. The tests run
 * in name order on one MIDlet, each starting on the screen the previous one left. Screens are
 * checked by painting them into an off-screen image and reading pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Banners, the full-screen ad view and the interstitial, with the ad service's stand-in up. In order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {
	/** The colour of the stand-in's ads. */
	private static final int AD_COLOUR = 0xF0A030;
	private static final List<String> messages = new Vector<>();
	private static Process adService;
	private static int port;

	@BeforeClass
	public static void startWithAdService() throws Exception {
		port = freePort();
		adService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdService.java",
				String.valueOf(port)).inheritIO().start();
		waitFor("the ad service is up", () -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		// Registered before the MIDlet starts, so no message is missed.
		Message.addListener((level, title, text, error) -> messages.add(text));
		start(port);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
	}

	@AfterClass
	public static void stopAdService() {
		adService.destroy();
	}

	private static int mainScreenPixel(int x, int y) {
		Image screen = Image.createImage(240, 320);
		((MainCanvas) current()).paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so the result compares with AD_COLOUR.
		return pixel[0] & 0xFFFFFF;
	}

	private static boolean interstitialShows() {
		// paintOverlay draws and returns true only while the interstitial shows, so painting into
		// a throwaway image turns it into a query.
		return WarGameCanvas.instance.hud.paintOverlay(Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void a_theBannersShowTheAd() {
		// Banners are 320 / 10 = 32 high, so y 2 lies in the top one and y 317 in the bottom one,
		// which starts at 288; the wait covers the ad's loading thread.
		waitFor("the top banner shows the ad", () -> mainScreenPixel(2, 2) == AD_COLOUR);
		assertEquals(AD_COLOUR, mainScreenPixel(2, 317));
	}

	@Test
	public void b_aTapOnABannerOpensTheAdViewAndExitGoesBack() {
		tap(100, 10);
		waitFor("the ad view is shown", () -> current() instanceof GameCanvas);
		display().commandAction(new Command("Exit", Command.EXIT, 1), current());
		waitFor("the main screen is back", () -> current() instanceof MainCanvas);
	}

	@Test
	public void c_okInTheAdViewOpensTheClickUrl() {
		tap(100, 315);
		waitFor("the ad view is shown", () -> current() instanceof GameCanvas);
		display().commandAction(new Command("OK", Command.OK, 1), current());
		waitFor("the device is asked to open the click URL", () -> messages.contains(
				"MIDlet requests that the device handle the following URL: http://127.0.0.1:" + port + "/click"));
		waitFor("the main screen is back", () -> current() instanceof MainCanvas);
	}

	@Test
	public void d_playShowsTheInterstitialUntilItEnds() {
		long chosen = System.currentTimeMillis();
		// FIRE picks Play; the interstitial lasts 3000 ms, and more than 2500 ms before state 0
		// shows it ran out rather than being skipped.
		press(FIRE);
		waitForGame(0);
		assertTrue("the interstitial showed for a few seconds", System.currentTimeMillis() - chosen > 2500);
	}

	@Test
	public void e_theLeftSoftKeySkipsTheInterstitialOfALostLife() {
		press(FIRE);
		press(FIRE);
		waitForGame(1);
		waitFor("the helicopter has set the player down", () -> game("helicopterSprite") == null);
		((EnemySprites[]) game("enemies"))[0] = new EnemySprites(175, 320 / 2 - 37, 240, 0);
		waitFor("the interstitial shows", AdsTest::interstitialShows);
		long shown = System.currentTimeMillis();
		// -6 is the HUD's left soft key.
		press(SOFT_LEFT);
		waitForGame(6);
		assertTrue("skipped before it ended", System.currentTimeMillis() - shown < 2000);
		assertEquals(2, game("lives"));
	}

	@Test
	public void f_aTapSkipsTheInterstitialAndExitOnTheMainScreenEndsTheMidlet() {
		waitForGame(1);
		press(SOFT_RIGHT);
		waitFor("the interstitial shows", AdsTest::interstitialShows);
		tap(120, 160);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		// DOWN selects Exit, FIRE shows the interstitial and the tap skips it, which runs Exit.
		press(DOWN);
		press(FIRE);
		tap(120, 160);
		waitFor("the MIDlet has ended", () -> MIDletBridge.getCurrentMIDlet() != TrainShooterMIDlet.midlet);
	}
}
