package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * The player on the roof: frames of 30x44 (0 to 5 running, 6 standing, 8 ducking, 18 and 19
 * crashing), and a jump that rises from jumpStartY and comes back down to it. The frames stand in a
 * square grid, five by five: MicroEmulator's pixel-level collision finds a frame right only there.
 */
public final class Player {
	private static final int JUMP_HEIGHT = 50;
	private static final int JUMP_STEP = 10;
	Sprite sprite;
	int x;
	int y;
	int frame = 6;
	int height;
	boolean running;
	boolean falling;
	boolean jumping;
	boolean jumpRising;
	int jumpStartY;

	public Player(int x, int y) {
		this.x = x;
		this.y = y;
		sprite = new Sprite(Bullet.loadImage("/res/game/player.png"), 30, 44);
		height = sprite.getHeight();
	}

	public void updateJump() {
		if (jumpRising) {
			y -= JUMP_STEP;
			// The rise stops 50 above the start: five steps of 10.
			if (y <= jumpStartY - JUMP_HEIGHT) {
				jumpRising = false;
			}
		} else {
			y += JUMP_STEP;
			if (y >= jumpStartY) {
				// Clamped, so the jump ends exactly on jumpStartY even where a step overshoots.
				y = jumpStartY;
				jumping = false;
			}
		}
	}
}
