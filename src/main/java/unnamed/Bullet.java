package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A shot of the player's, flying left (direction 0) or right (directionRight); also the game's
 * image helpers.
 */
public final class Bullet {
	Sprite sprite;
	int x;
	int y;
	int direction;
	int speed = 10;
	final int directionRight = 1;

	public Bullet(int x, int y, int direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
		sprite = new Sprite(loadImage("/res/game/bullet.png"));
	}

	/** The image at a resource path, or null, with the error printed, where it can't be read. */
	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The image resized to width by height, each pixel taken from the nearest source pixel. */
	static Image scale(Image source, int width, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int[] from = new int[sourceWidth * sourceHeight];
		source.getRGB(from, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] to = new int[width * height];
		for (int row = 0; row < height; row++) {
			// Integer division rounds down, so the source row and column always stay inside the
			// source: scaling 100 rows to 10, row 9 reads source row 90. sourceRow is already the
			// index of that row's first pixel.
			int sourceRow = row * sourceHeight / height * sourceWidth;
			for (int column = 0; column < width; column++) {
				to[row * width + column] = from[sourceRow + column * sourceWidth / width];
			}
		}
		// true keeps the alpha channel, so transparent pixels of the source stay transparent.
		return Image.createRGBImage(to, width, height, true);
	}

	static Image scaleImage(Image source, int width, int height) {
		return scale(source, width, height);
	}

	/** pct percent of value. */
	static int percent(int value, int pct) {
		// The product is taken before dividing, so percent(7, 50) is 3, not 0; a large value times
		// pct can overflow int.
		return value * pct / 100;
	}
}
