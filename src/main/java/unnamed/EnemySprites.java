package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads the five enemy strips and cuts each into 34x40 frames; the index chosen at construction
 * selects which sprite is current.
 */
public final class EnemySprites {
	Sprite[] sprites;
    private Image[] images;
    private String[] resourcePaths = {
        "/res/game/enemytype1.png", "/res/game/enemytype2.png", "/res/game/enemytype3.png",
        "/res/game/enemytype4.png", "/res/game/enemytype5.png"
    };
	int type;
	int frame;
	int baseY;
	int startY;
	boolean alive;
	int spawnCount;
	int index;
	int health;

	public EnemySprites(int spriteWidth, int x, int startY, int frameIndex) {
		// The startY argument goes into baseY; the startY field always starts at -25.
		this.startY = -25;
		this.baseY = startY;
		type = x;
		images = new Image[5];
		sprites = new Sprite[5];
		index = frameIndex;
		try{
			for(int i = 0; i < 5; i++){
				images[i] = Image.createImage(resourcePaths[i]);
				// Scaled to 102x40, exactly three 34x40 frames side by side.
				images[i] = Bullet.scale(images[i], 102, 40);
				sprites[i] = new Sprite(images[i], 34, 40);
			}
		}catch (IOException ex){
			ex.printStackTrace();
		}
	}

	public final Sprite currentSprite() {
		return this.sprites[index];
	}
}
