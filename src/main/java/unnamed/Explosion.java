package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Where a missile hit the player: three 20x20 frames.
 */
public final class Explosion {
	Sprite sprite;
	int x;
	int y;
	int frame;
	int ticks;

	public Explosion(int x, int y) {
		this.x = x;
		this.y = y;
		// The image is cut into 20x20 frames, so its size must be a multiple of 20.
		sprite = new Sprite(Bullet.loadImage("/res/game/explosion.png"), 20, 20);
	}
}
