package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A passing cloud; variant 0 draws the first image, 1 the second.
 */
public final class Cloud {
	int x;
	int y;
	int variant;
	Image firstImage;
	Image secondImage;

	public Cloud(int x, int y, int variant) {
		this.x = x;
		this.y = y;
		this.variant = variant;
		// Both images are loaded for every cloud, whatever its variant.
		firstImage = Bullet.loadImage("/res/game/cloud1.png");
		secondImage = Bullet.loadImage("/res/game/cloud2.png");
	}
}
