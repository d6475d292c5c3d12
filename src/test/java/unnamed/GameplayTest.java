/*
 * Starts the MIDlet with an ad port that nothing listens on, so no ad loads and each interstitial
 * ends at once, then plays level 1. Scenes are set by writing the game's private fields by
 * reflection, and keys are held with keyPressed and let go with keyReleased. The tests run in name
 * order as one game, each starting from the state the last one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 1 played on a 240x320 screen, with the ad service down. The player stands at x 190, y 120
 * on the roof at y 160; with the train scrolled by s, the gap behind the first wagon is at s - 390
 * and the engine ends at s - 1950. The tests run in order, as one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameplayTest {
	private static final int ENEMY_Y = 320 / 2 - 37;

	@BeforeClass
	public static void startLevelOne() throws Exception {
		// freePort closes its socket before returning, so the ad fetch fails.
		start(freePort());
		playLevelOne();
	}

	private static Player player() {
		return (Player) game("player");
	}

	private static EnemySprites[] enemies() {
		return (EnemySprites[]) game("enemies");
	}

	private static Missile[] missiles() {
		return (Missile[]) game("missiles");
	}

	/** No enemies or missiles about, full health. */
	private static void clearScene() {
		Arrays.fill(enemies(), null);
		Arrays.fill(missiles(), null);
		// A missile costs 30 of 120, as test h shows, so test i sets 30 to lose a life in one hit.
		setGame("healthBarWidth", 120);
	}

	/** The train scrolled so that the first gap is 20 pixels short of the player. */
	private static void gapAhead() {
		// The gap is at s - 390, so s = 560 puts it at 170, 20 short of the player at 190.
		setGame("scrollOffset", 560);
		setGame("maxScroll", 560);
	}

	private static boolean any(Object[] items) {
		for (Object item : items) {
			if (item != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_theHelicopterBringsThePlayerIn() {
		waitFor("the helicopter has gone", () -> game("helicopterSprite") == null);
		assertEquals(120, player().y);
	}

	@Test
	public void b_leftRunsTheTrainAndTheEnemiesAndCloudsComeIn() {
		int start = (Integer) game("scrollOffset");
		display().keyPressed(LEFT);
		waitFor("an enemy comes in", () -> any(enemies()));
		display().keyReleased(LEFT);
		assertTrue((Integer) game("scrollOffset") > start + 50);
		waitFor("a cloud passes", () -> any((Object[]) game("clouds")));
	}

	@Test
	public void b_runningOnPastTheMapsLastColumnSpawnsNoMore() {
		clearScene();
		setGame("scrollOffset", 240);
		setGame("maxScroll", 240);
		setGame("levelColumn", 147);
		display().keyPressed(LEFT);
		// From 240 to 400 is 160 pixels, 10 a paint, while levelColumn stops at 149 from the 147
		// set here.
		waitFor("the run has gone 16 paints on", () -> (Integer) game("scrollOffset") >= 400);
		display().keyReleased(LEFT);
		assertEquals(149, game("levelColumn"));
	}

	@Test
	public void c_upJumpsAGap() {
		clearScene();
		gapAhead();
		display().keyPressed(LEFT);
		display().keyPressed(UP);
		// Past 640 the gap is at 250 or more, behind the player, and no longer jumping means the
		// player has landed.
		waitFor("the gap is behind the player", () -> (Integer) game("scrollOffset") > 640 && !player().jumping);
		display().keyReleased(UP);
		display().keyReleased(LEFT);
		assertFalse(player().falling);
		assertEquals(1, WarGameCanvas.currentState);
	}

	@Test
	public void d_fallingThroughAGapEndsTheGameAndBackPlaysAgain() {
		clearScene();
		gapAhead();
		display().keyPressed(LEFT);
		waitFor("the player falls", () -> player().falling);
		display().keyReleased(LEFT);
		waitForGame(2);
		press(SOFT_RIGHT);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		// With no ad, Play runs at once; a new game has 3 lives.
		press(FIRE);
		waitForGame(1);
		assertEquals(3, game("lives"));
	}

	@Test
	public void e_downDucks() {
		display().keyPressed(DOWN);
		waitFor("the player ducks", () -> player().frame == 8);
		display().keyReleased(DOWN);
	}

	@Test
	public void f_fireShootsAnEnemyForTenPoints() {
		clearScene();
		// The enemy stands left of the player at 190, the way a bullet flies before RIGHT is
		// pressed.
		enemies()[0] = new EnemySprites(60, ENEMY_Y, 240, 0);
		int points = (Integer) game("points");
		press(FIRE);
		waitFor("the enemy is shot", () -> enemies()[0] == null);
		assertEquals(points + 10, game("points"));
	}

	@Test
	public void g_rightTurnsTheFireRight() {
		press(RIGHT);
		press(FIRE);
		waitFor("a bullet flies right", () -> {
			for (Bullet bullet : (Bullet[]) game("bullets")) {
				if (bullet != null && bullet.direction == bullet.directionRight && bullet.x > 200) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void h_aMissileCostsHealthWithAnExplosion() {
		clearScene();
		// The missile starts 20 left of the player and flies right into it.
		missiles()[0] = new Missile(170, 140);
		waitFor("the missile hits", () -> (Integer) game("healthBarWidth") == 90);
		assertNotNull(game("explosion"));
	}

	@Test
	public void i_healthAtZeroCostsALife() {
		clearScene();
		setGame("healthBarWidth", 30);
		missiles()[0] = new Missile(170, 140);
		waitForGame(6);
		assertEquals(2, game("lives"));
		waitForGame(1);
	}

	@Test
	public void j_touchingAnEnemyCostsALifeAndTheLastOneEndsTheGame() {
		clearScene();
		// x 175 overlaps the player's 30-pixel frame at 190, so contact costs a life; the second
		// contact, on the last life, gives state 2.
		enemies()[0] = new EnemySprites(175, ENEMY_Y, 240, 0);
		waitForGame(6);
		assertEquals(1, game("lives"));
		waitForGame(1);
		enemies()[0] = new EnemySprites(175, ENEMY_Y, 240, 0);
		waitForGame(2);
		press(SOFT_RIGHT);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
		press(FIRE);
		waitForGame(1);
	}

	@Test
	public void k_theOnScreenButtonsPlayByTouch() {
		clearScene();
		// Waits out the crash left by the previous test before touching.
		waitFor("the crash is over", () -> !(Boolean) game("crashing"));
		// The on-screen buttons: left at (20, 240), up at (20, 280), down at (120, 280), fire at
		// (220, 240), back at (220, 300).
		display().pointerPressed(20, 240);
		waitFor("the left button runs", () -> (Integer) game("accelerating") == 1);
		display().pointerReleased(20, 240);
		display().pointerPressed(120, 280);
		waitFor("the down button ducks", () -> player().frame == 8);
		display().pointerReleased(120, 280);
		display().pointerPressed(20, 280);
		waitFor("the up button jumps", () -> player().jumping);
		display().pointerReleased(20, 280);
		display().pointerPressed(220, 240);
		waitFor("the fire button shoots", () -> any((Object[]) game("bullets")));
		display().pointerReleased(220, 240);
	}

	@Test
	public void l_theBackButtonGoesBack() {
		tap(220, 300);
		waitFor("the main screen is shown", () -> current() instanceof MainCanvas);
	}

	@Test
	public void m_finishingTheLastLevelCompletesTheGame() {
		press(FIRE);
		waitForGame(0);
		press(FIRE);
		waitForGame(1);
		clearScene();
		setGame("currentLevel", 10);
		// The engine ends at s - 1950, so 2270 puts its end at 320, past the player; level 10 is
		// the last, so state 5 follows.
		setGame("scrollOffset", 2270);
		waitForGame(5);
	}
}
