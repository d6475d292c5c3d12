/*
 * Holds one enemy's position and state counters plus five sprites, one per enemy type. Each sprite
 * is loaded from a bundled PNG, passed through Bullet.scale with 102 and 40, and cut into 34-by-40
 * frames.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EnemySprites {
	Sprite[] sprites;
    private Image[] images;
    private String[] resourcePaths = {
        "/res/game/enemytype1.png", "/res/game/enemytype2.png", "/res/game/enemytype3.png",
        "/res/game/enemytype4.png", "/res/game/enemytype5.png"
    };
	int type;
	int frame;
	int y;
	int x;
	boolean alive;
	int spawnCount;
	int index;
	int health;
	int screenWidth;
	int frameTicks;
	int runTicks;
	boolean entering;

	public EnemySprites(int x, int y, int screenWidth, int type) {
		// The enemy starts at (x, y); type picks its sprite, and so the current one.
		this.x = x;
		this.y = y;
		this.screenWidth = screenWidth;
		this.type = type;
		// type is used directly as the sprite index, so it must be 0 to 4 or currentSprite throws.
		images = new Image[5];
		sprites = new Sprite[5];
		index = type;
		// A failed load is only printed and stops the loop, so that slot and the ones after it
		// stay null, and currentSprite can then return null.
		try{
			for(int i = 0; i < 5; i++){
				images[i] = Image.createImage(resourcePaths[i]);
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
