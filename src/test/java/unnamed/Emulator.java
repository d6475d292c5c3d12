package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator's Headless host, in this JVM, and works it with keys
 * and taps as a player does.
 */
final class Emulator {
	/**
	 * The key codes the game reads; LevelMenu compares against -1, -2 and -5 directly.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** Starts the MIDlet on a 240x320 screen, its ad setting pointing at adPort on this machine. */
	static void start(int adPort) throws IOException {
		File jad = File.createTempFile("train-shooter", ".jad");
		jad.deleteOnExit();
		try (FileWriter out = new FileWriter(jad)) {
			// The JAD holds only the property GameEngine reads.
			out.write("Ad-Server-URL: http://127.0.0.1:" + adPort + "/ad\n");
		}
		// The MIDlet runs in this JVM, so the tests reach its statics and fields directly.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240",
				"320", "--propertiesjad", jad.getPath(), TrainShooterMIDlet.class.getName() });
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(TrainShooterMIDlet.midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** A key pressed and released on the screen that was current, even if the press ends the MIDlet. */
	static void press(int key) {
		// Taken once, so the release goes to the same display even if the press ends the MIDlet.
		DisplayAccess display = display();
		display.keyPressed(key);
		display.keyReleased(key);
	}

	static void tap(int x, int y) {
		DisplayAccess display = display();
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// 15 seconds for any condition; fail throws, which ends the loop.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("Timed out waiting until " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen, then for the game's state. */
	static void waitForGame(int state) {
		// Both are needed, since the state can already match while another screen is shown.
		waitFor("the game is shown", () -> current() == WarGameCanvas.instance);
		waitFor("the game's state is " + state, () -> WarGameCanvas.currentState == state);
	}

	/** A private field of the game's, read as the game holds it. */
	static Object game(String name) {
		try {
			Field field = WarGameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			// Int fields come back boxed as Integer, so callers cast them or compare through
			// assertEquals.
			return field.get(WarGameCanvas.instance);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a private field of the game's, to put the game in a scene. */
	static void setGame(String name, Object value) {
		try {
			Field field = WarGameCanvas.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(WarGameCanvas.instance, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** From the main screen to level 1 being played, through Play, the start screen and the menu. */
	static void playLevelOne() {
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		// FIRE chooses Play; waitForGame(0) also waits out the interstitial.
		press(FIRE);
		waitForGame(0);
		// Past the start screen, then level 1 in the menu.
		press(FIRE);
		press(FIRE);
		waitForGame(1);
	}
}
