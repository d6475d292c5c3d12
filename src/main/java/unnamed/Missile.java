package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * An enemy's missile, flying right toward the player.
 */
public final class Missile {
	Sprite sprite;
	int x;
	int y;
	int speed = 8;

	public Missile(int x, int y) {
		this.x = x;
		this.y = y;
		// Each missile decodes its own image through loadImage.
		sprite = new Sprite(Bullet.loadImage("/res/game/missile.png"));
	}
}
