/*
 * Runs a side-scrolling train shooter on one full-screen canvas: a single timer drives repeated
 * paints, and each paint both draws and advances the current screen. The screens are title or
 * level menu, play, a HUD overlay transition, and the result screens. During play, paint spawns
 * enemies from a lane-by-column level map, moves clouds, missiles, bullets and enemies, and then
 * calls checkCollisions. Key and touch handlers set flags such as accelerating, firing and
 * jumping, which updateScroll and paint read later. Results move through currentState and
 * pendingState: a result first shows the HUD overlay, and onOverlayFinished then applies the
 * pending outcome.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Both the canvas and the HUD-created controls use this one object as game-event and key-event
 * listener, as the two this arguments to GameHud.create show.
 */
public final class WarGameCanvas extends Canvas
        implements GameEventListener, KeyEventListener {

    /**
     * Screen codes compared against currentState; they are instance ints, while currentState is
     * static, so every canvas shares one current screen.
     */
    private int
            stateTitle = 0,
            statePlaying = 1,
            stateGameOver = 2,
            stateTransition = 3,
            stateLevelUp = 4,
            stateGameComplete = 5,
            stateLifeOver = 6;

    /**
     * True until the first key press or touch on the title screen; while it is true the title
     * paints the splash and the start label, and after that it paints the level menu.
     */
    private boolean waitingForStart;
    private TextLabel label;
    /**
     * Public and static, so other classes can read or switch the screen; paint picks its branch
     * from this value on every frame.
     */
    public static int currentState = 0;
    private Timer gameTimer;
    private Image backgroundImage;
    private Image backButtonImage;
    private int screenWidth;
    int screenHeight;
    private Image trainImage;
    private Image engineImage;
    public GameHud hud;
    private TrainShooterMIDlet midlet;
    /**
     * Filled once in the constructor from the HUD and used there to place the start label inside
     * the play area between the two HUD bars.
     */
    private static int hudTopHeight;
    private static int hudBottomHeight;
    /**
     * Set to the most recently constructed canvas.
     */
    public static WarGameCanvas instance;
    private Image gameOverImage;
    private Image lifeOverImage;
    private Image levelUpImage;          // shown on level complete
    private Image gameCompleteImage;
    /**
     * Outcome that onOverlayFinished applies after the overlay closes: 1 returns to the title, 2
     * loses a life or ends the game, 3 ends the game, 4 advances a level, and -1 means nothing is
     * pending.
     */
    private int pendingState;
    private int trainX;
    /**
     * X of the right edge of the first wagon; the other wagons, the connectors and the engine are
     * laid out leftwards from it, so raising it slides the whole train right.
     */
    private int scrollOffset;
    private Player player;
    private Bullet[] bullets;
    private int maxMissiles = 10;
    private int maxEnemies = 10;
    /**
     * Direction copied into each new bullet: key -3 sets 0, which moves bullets left, and key -4
     * sets 1.
     */
    private int fireDirection;
    private EnemySprites[] enemies;
    private int score;
    /**
     * Set to 1 while the left control is held; updateScroll then advances the train by 10 per call
     * and pushes the enemies along by the same amount.
     */
    private int accelerating;
    /**
     * Scroll position reached during the last acceleration, kept so that updateScroll can settle
     * back toward it after release.
     */
    private int maxScroll;
    /**
     * Alternates between 0 and 1 so that successive clouds switch between their two image
     * variants.
     */
    private int cloudToggle;
    private Cloud[] clouds;
    private Image leftButtonImage;
    private Image downButtonImage;
    private Image fireButtonImage;
    private Image upButtonImage;
    private Image helicopterImage;
    private Image connectorImage;
    private Image blankImage;
    private Image heartImage;
    private Image rockImage;
    private Image gapeImage;

    private Sprite engineSprite;
    private Sprite[] gapeSprites;
    private Sprite leftButtonSprite;
    private Sprite downButtonSprite;
    private Sprite fireButtonSprite;
    private Sprite[] trainSprites;
    private Sprite helicopterSprite;
    private Sprite[] connectorSprites;
    private Sprite heartSprite;
    private Sprite upButtonSprite;
    /**
     * Width of the green health bar in pixels; it starts at half the screen width, each missile
     * hit takes 30, and contact with an enemy sets it straight to 0.
     */
    private int healthBarWidth;
    /**
     * Value drawn as the score in the top right; it is raised by 10 for each enemy shot and reset
     * to 0 by startGame.
     */
    private int points;
    /**
     * Descends 5 px per playing frame from 0 until it reaches screenHeight / 2 - 40, which is
     * where the player is first placed.
     */
    private int helicopterY;
    private int helicopterFrame;
    private int hitFlashTimer;
    private int animTicks;
    private int crashTicks;
    private boolean explosionActive;
    private Missile[] missiles;
    private Explosion explosion;
    private boolean crashing;
    private TrackRenderer trackRenderer;
    private int laneCount = 6;
    private int trackLength = 150;
   
    /**
     * Indexed [lane][column], with laneCount rows and trackLength columns; a cell value from 1 to
     * 5 spawns an enemy of type 0 to 4 when that column is reached.
     */
    private int[][] levelMap;
    /**
     * Resources for levels 1 to maxLevel, indexed by currentLevel - 1; the array needs at least
     * maxLevel entries, or loading past the last one goes out of bounds.
     */
    private String[] levelPaths = {
        "/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt",
        "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt",
        "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt",
        "/res/level/level_10.txt"
    };
    /**
     * True while the left control is held; the level map only advances while this is set, so the
     * enemy spawns follow the player's forward movement.
     */
    private boolean firing;
    /**
     * Counts playing frames between map columns: the first column step happens on the fifth frame
     * of firing, and each later step comes four frames after the previous one.
     */
    private int scrollTicks;
    /**
     * Last map column whose enemies have been spawned; it is raised before the lookup, so spawns
     * read columns 1 to trackLength - 1.
     */
    private int levelColumn;
    private LevelMenu menu;

    // Level progression: highest unlocked level (1..maxLevel)
    private int highestUnlocked = 1;
    /**
     * Upper bound for both currentLevel and the unlocked level; passing it leads to the
     * game-complete screen.
     */
    private int maxLevel = 10;
    private int currentLevel = 1;
    private LevelLoader levelLoader;

    private int heartX;
    /**
     * Remaining lives; paint draws three hearts and shows a full heart only for indexes below this
     * count.
     */
    private int lives = 3;
    /**
     * Total train length, five wagons and five connectors plus the engine; acceleration stops
     * adding scroll once scrollOffset reaches it, but a step of 10 can overshoot by up to 9.
     */
    private int maxScrollWidth;
    /**
     * Counts updateScroll calls on the level-up and life-over screens; both screens share it and
     * return to play after 20 calls.
     */
    private int levelUpTicks;

    /**
     * The camera is set up in full-screen mode first, so getWidth and getHeight already report the
     * full-screen size. If any image fails to load, the IOException is only printed, and
     * everything after that point in the try block is skipped, including the timer, the entity
     * arrays, the track renderer and the menu, so those stay null.
     */
    public WarGameCanvas(TrainShooterMIDlet midlet) {
        super.setFullScreenMode(true);
        instance = this;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // The bar starts at half the screen width, for example 120 px on a 240 px wide screen;
        // each missile takes 30 px, so four hits empty it.
        healthBarWidth = screenWidth * 50 / 100;
        this.midlet = midlet;

        label = new TextLabel();
        hud = GameHud.create(midlet, screenWidth, screenHeight, this, this,TrainShooterMIDlet.isRFWP);

        // Cache HUD heights
        hudTopHeight = hud.getTopHeight();
        hudBottomHeight = hud.getBottomHeight();

        // Height left between the top and bottom HUD bars; the start label is sized to fit inside
        // it.
        int playAreaY = screenHeight - (hudTopHeight + hudBottomHeight);

        label.setSize(Bullet.percent(this.screenWidth, 96), playAreaY - 10);
        label.setPosition(Bullet.percent(this.screenWidth, 2), hudTopHeight + 6);
        label.setStyle(Theme.labelStyle);

        waitingForStart = true;// Start instructions

        // The first wagon starts with its right edge on the right edge of the screen, and the rest
        // of the train lies off screen to the left.
        scrollOffset = getWidth();
        maxScroll = trainX = scrollOffset;
        player = new Player(screenWidth - 50, screenHeight / 2 - 40);
        trainSprites = new Sprite[5];
        connectorSprites = new Sprite[5];
        gapeSprites = new Sprite[5];
        levelLoader = new LevelLoader();

        try {

            gameOverImage = Image.createImage("/res/game/gameover.png");
            // Every result banner is scaled with 60% of the screen width and 20% of the screen
            // height as the target size and is drawn centred over the splash image.
            gameOverImage = Bullet.scaleImage(gameOverImage, (this.screenWidth * 60 / 100), (this.screenHeight * 20 / 100));

            lifeOverImage = Image.createImage("/res/game/lifeOver.png");
            lifeOverImage = Bullet.scaleImage(lifeOverImage, (this.screenWidth * 60 / 100), (this.screenHeight * 20 / 100));

            levelUpImage = Image.createImage("/res/game/levelUp.png");
            levelUpImage = Bullet.scaleImage(levelUpImage, (this.screenWidth * 60 / 100), (this.screenHeight * 20 / 100));

            gameCompleteImage = Image.createImage("/res/game/gamecomp.png");
            gameCompleteImage = Bullet.scaleImage(gameCompleteImage, (this.screenWidth * 60 / 100), (this.screenHeight * 20 / 100));
            blankImage = Image.createImage("/res/game/blank.png");
           
            backButtonImage = Image.createImage("/res/menu/back.png");
            backButtonImage = Bullet.scaleImage(backButtonImage, (this.screenWidth * 20 / 100), (this.screenHeight * 12 / 100));

            backgroundImage = Image.createImage("/res/game/back2.png");
            backgroundImage = Bullet.scaleImage(backgroundImage, screenWidth, screenHeight);
            trainImage = Image.createImage("/res/game/boggi.png");
            // Each wagon sprite uses the whole scaled image as one frame: one and a half screen
            // widths wide and 19% of the screen height tall.
            trainImage = Bullet.scaleImage(trainImage, (screenWidth + screenWidth * 50 / 100), screenHeight * 19 / 100);
            for (int s = 0; s < 5; s++) {
                trainSprites[s] = new Sprite(trainImage, (screenWidth + screenWidth * 50 / 100), screenHeight * 19 / 100);
            }

            engineImage = Image.createImage("/res/game/engine.png");
            // The engine is scaled using the screen height as its width, and the same figure is
            // its sprite frame width.
            engineImage = Bullet.scaleImage(engineImage, (screenHeight), screenHeight * 19 / 100);
            engineSprite = new Sprite(engineImage, screenHeight, screenHeight * 19 / 100);

            leftButtonImage = Image.createImage("/res/game/left_button.png");
            // Every button image is split into two frames side by side, frame 0 for the normal
            // look and frame 1 for pressed. All four button sprites take their frame size from the
            // left image, so the other three images need the same dimensions.
            int buttonFrameWidth = leftButtonImage.getWidth() / 2;  // 2 frames horizontal
            int buttonFrameHeight = leftButtonImage.getHeight();
            downButtonImage = Image.createImage("/res/game/down_button.png");

            fireButtonImage = Image.createImage("/res/game/fire_button.png");
           
            upButtonImage = Image.createImage("/res/game/up_button.png");
            upButtonSprite = new Sprite(upButtonImage, buttonFrameWidth, buttonFrameHeight);
            leftButtonSprite = new Sprite(leftButtonImage, buttonFrameWidth, buttonFrameHeight);
            downButtonSprite = new Sprite(downButtonImage, buttonFrameWidth, buttonFrameHeight);
            fireButtonSprite = new Sprite(fireButtonImage, buttonFrameWidth, buttonFrameHeight);
            helicopterImage = Image.createImage("/res/game/Helicopter.png");

            // Helicopter frames are 124 by 40 px; paint cycles frames 0 to 3, so the image needs
            // at least four such frames.
            helicopterSprite = new Sprite(helicopterImage, 124, 40);
            connectorImage = Image.createImage("/res/game/connector.png");
            connectorImage = Bullet.scaleImage(connectorImage, 30, screenHeight * 19 / 100);
            heartImage = Image.createImage("/res/game/heart.png");
            // Frame 0 is drawn for each remaining life and frame 1 for each lost one.
            heartSprite = new Sprite(heartImage, 12, 12);

            for (int c = 0; c < 5; c++) {
                connectorSprites[c] = new Sprite(connectorImage, 30, screenHeight * 19 / 100);
            }
            gapeImage = Image.createImage("/res/game/gape.png");
            // Gap sprites share the connectors' positions; touching one, with a bounding-box test
            // only, sets the player falling.
            gapeImage = Bullet.scaleImage(gapeImage, 10, 5);
            for (int g1 = 0; g1 < 5; g1++) {
                gapeSprites[g1] = new Sprite(gapeImage, 10, 5);
            }
          
            rockImage = Image.createImage("/res/game/rock1.png");
            new Sprite(rockImage, 56, 46);
            
            // The scroll cap equals the full train length, so at the cap the train has slid right
            // far enough for the leftmost part, the engine, to reach the screen.
            maxScrollWidth = trainImage.getWidth() * 5 + connectorImage.getWidth() * 5 + engineImage.getWidth();
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            
            // The timer starts only after the images load, because the first scheduled repaint can
            // arrive at once.
            startTimer();
            // Bullets and missiles share the maxMissiles length, and dropMissile also pairs
            // missile slot i with enemy slot i, so maxMissiles must not exceed maxEnemies.
            bullets = new Bullet[maxMissiles];
            enemies = new EnemySprites[maxEnemies];
            clouds = new Cloud[10];
            missiles = new Missile[maxMissiles];
            trackRenderer = new TrackRenderer(screenWidth, screenHeight, trackLength, laneCount, 6, this,blankImage,12);
           
            // Initialize menu
            menu = new LevelMenu(screenWidth, screenHeight, laneCount, trackLength, maxLevel);
           
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the current screen and also advances play by one step, so animation speeds, spawn
     * intervals and crash timings are all counted in painted frames. Key and touch handlers also
     * call repaint, which can add extra frames beyond the timer's.
     */
    protected final void paint(Graphics g) {

        // Stored on every frame; onOverlayFinished only takes its alternate path when this flag
        // holds 1.
        TrainShooterMIDlet.midlet.fulladSkipAction = 2;
        
        if (currentState == statePlaying) {
            // The banner is hidden during play only on a 240 by 320 screen; on other sizes it
            // keeps its earlier visibility, and every other screen shows it again.
            if (screenWidth == 240 && screenHeight == 320) {
                hud.setBannerVisible(false);
            }
            
        } else {
            hud.setBannerVisible(true);
        }

        if (currentState == stateTitle) {
            // The timer is only created when none exists, so calling this on every title frame has
            // no effect after the first call.
            startTimer();
            // Reset on every title frame, so a level picked in the menu only survives if the state
            // leaves the title before the next paint.
            currentLevel = 1;
            if (waitingForStart) {
                // Show splash screen
                g.drawImage(MainCanvas.splashImage, screenWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                // Draw the start label
                g.setColor(0xFFFFFF);
                label.paint(g);
                // The clip is reset to the full screen after the label paints, so the hint text
                // below it is not cut off.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawString("Press any key / touch",
                        screenWidth / 2, screenHeight - hud.getBottomHeight() - 5,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                // Show level selection menu
                g.setColor(0xFFFFFF);
                menu.paint(g);
            }
        } else if (currentState == statePlaying) {
            startTimer();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The map advances only while firing and only up to the last column, so stopping
            // freezes enemy spawning and the end of the map stops it for good.
            if (firing && levelColumn < trackLength - 1) {
                if (scrollTicks == 4) {
                    scrollTicks = 0;
                    levelColumn++;
                    // Spawn the enemies listed in the current level column
                    for (int r = 0; r < laneCount; r++) {
                        if (levelMap[r][levelColumn] == 1) {
                            for (int o = 0; o < maxEnemies; o++) {
                                if (enemies[o] == null) {
                                    enemies[o] = new EnemySprites(-25, screenHeight / 2 - 37, screenWidth, 0);
                                    break;
                                }
                            }
                        }
                    }
                    for (int r = 0; r < laneCount; r++) {
                        if (levelMap[r][levelColumn] == 2) {
                            for (int o = 0; o < maxEnemies; o++) {
                                if (enemies[o] == null) {
                                    enemies[o] = new EnemySprites(-25, screenHeight / 2 - 37, screenWidth, 1);
                                    break;
                                }
                            }
                        }
                    }
                    for (int r = 0; r < laneCount; r++) {
                        if (levelMap[r][levelColumn] == 3) {
                            for (int o = 0; o < maxEnemies; o++) {
                                if (enemies[o] == null) {
                                    enemies[o] = new EnemySprites(-25, screenHeight / 2 - 37, screenWidth, 2);
                                    break;
                                }
                            }
                        }
                    }
                    for (int r = 0; r < laneCount; r++) {
                        if (levelMap[r][levelColumn] == 4) {
                            for (int o = 0; o < maxEnemies; o++) {
                                if (enemies[o] == null) {
                                    enemies[o] = new EnemySprites(-25, screenHeight / 2 - 37, screenWidth, 3);
                                    break;
                                }
                            }
                        }
                    }
                    for (int r = 0; r < laneCount; r++) {
                        if (levelMap[r][levelColumn] == 5) {
                            for (int o = 0; o < maxEnemies; o++) {
                                if (enemies[o] == null) {
                                    enemies[o] = new EnemySprites(-25, screenHeight / 2 - 37, screenWidth, 4);
                                    break;
                                }
                            }
                        }
                    }
                }
                scrollTicks++;
            }
            // Clears the frame by drawing the screen-sized background centred over the white fill.
            g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            
            // Draw hearts (one heart per life)
           
            heartX = 0;
            for (int h = 0; h < 3; h++) {
                if (h < lives) {
                    heartSprite.setFrame(0);
                } else {
                    heartSprite.setFrame(1);
                }
                heartSprite.setPosition(heartX, hud.getTopHeight() + 5);
                heartSprite.paint(g);
                heartX += heartSprite.getWidth();
            }

            // Draw health bar
            g.setColor(0, 0, 0);
            // The black bar spans the full starting width, so the green bar drawn over it shows
            // how much of the starting health is left.
            g.fillRect(screenWidth * 25 / 100, hud.getTopHeight() + 5, screenWidth * 50 / 100, 15);

            g.setColor(0, 128, 0);
            g.fillRect(screenWidth * 25 / 100, hud.getTopHeight() + 5, healthBarWidth, 15);

            // Draw score
            
            g.setColor(0, 0, 0);
            g.drawString("" + points, screenWidth, hud.getTopHeight() + 10, Graphics.TOP | Graphics.RIGHT);

            // Every 20 playing frames a cloud spawns and, unless the player is crashing, one enemy
            // fires a missile.
            animTicks++;
            if (animTicks == 20) {
                animTicks = 0;
                spawnCloud();
                if (!crashing) {
                    dropMissile();
                }
            }
            drawMissiles(g);
            drawClouds(g);

            // Wagons 0 to 4 are drawn right to left, each followed by its connector and gap 30 px
            // to its left, and the engine comes last. Each step moves trainX left by the wagon
            // width plus 30; with a wagon width W, the engine's right edge lands at scrollOffset -
            // 5 * (W + 30).
            trainX = scrollOffset;

            // Five wagons with connectors, then the engine
            for (int i = 0; i < 6; i++) {
                if (i != 5) {
                    trainSprites[i].setPosition(trainX - trainImage.getWidth(), ((screenHeight / 2)));
                    trainSprites[i].paint(g);
                    connectorSprites[i].setPosition(trainX - trainImage.getWidth() - 30, (screenHeight / 2));
                    connectorSprites[i].paint(g);

                    gapeSprites[i].setPosition(trainX - trainImage.getWidth() - 30, (screenHeight / 2));
                    gapeSprites[i].paint(g);
                } else {
                    engineSprite.setPosition(trainX - engineImage.getWidth(), ((screenHeight / 2)));
                    engineSprite.paint(g);
                }
             

                trainX -= (trainImage.getWidth() + 30);

            }
           
            // The player only appears once the helicopter has finished descending and has been set
            // to null. The helicopter is only created in the constructor, so this entry plays once
            // for each canvas.
            if (helicopterSprite == null) {
                player.sprite.setPosition(player.x, player.y);
                player.sprite.setFrame(player.frame);
                player.sprite.paint(g);

                // Running plays frames 6 down to 1: the frame drops after each paint, and 0 wraps
                // back to 6.
                if (player.running) {
                    player.frame--;
                    if (player.frame == 0) {
                        player.frame = 6;
                    }
                }
                if (player.falling) {
                    // A falling player drops 10 px per frame until below the screen, which ends
                    // the game further down.
                    player.y += 10;
                }
                if (player.jumping) {
                    player.updateJump();
                }
            }

            if (helicopterSprite != null) {
                helicopterSprite.setPosition(screenWidth - 124, helicopterY);
                helicopterSprite.setFrame(helicopterFrame);
                helicopterFrame++;
                if (helicopterFrame == 4) {
                    helicopterFrame = 0;
                }
                helicopterSprite.paint(g);
            }

            // After the helicopter reaches the player's starting height it is released, and this
            // else branch keeps setting it to null on every later frame.
            if (helicopterY < (screenHeight / 2) - 40) {
                helicopterY += 5;
            } else {
                helicopterSprite = null;
            }
            // An explosion shows for 10 frames after a missile hit; its frame steps every 4 ticks
            // and wraps from 3 to 0, so frames 0 to 2 play.
            if (explosionActive) {
                hitFlashTimer++;
                if (explosion != null) {
                    explosion.sprite.setPosition(explosion.x, explosion.y);
                    explosion.sprite.setFrame(explosion.frame);
                    explosion.ticks++;
                    if (explosion.ticks == 4) {
                        explosion.frame++;
                        explosion.ticks = 0;
                    }
                    if (explosion.frame == 3) {
                        explosion.frame = 0;
                    }
                    explosion.sprite.paint(g);
                }
                if (hitFlashTimer == 10) {
                    explosionActive = false;
                    hitFlashTimer = 0;
                }
            }

            // While crashing, bullets are neither drawn nor moved, so shots in flight pause until
            // the crash ends.
            if (!crashing) {
                drawBullets(g);
            }
            // The crash plays frame 18 at tick 7 and frame 19 at tick 15; at tick 35 the player
            // returns to standing frame 6 and control comes back.
            if (crashing) {
                crashTicks++;
                if (crashTicks == 7) {
                    player.frame = 18;
                } else if (crashTicks == 15) {
                    player.frame = 19;
                } else if (crashTicks == 35) {
                    crashTicks = 0;
                    player.frame = 6;
                    crashing = false;
                }
            }

            if (MainCanvas.showTouchControls) {
               
                // The buttons form two rows below the train: left and fire on the first row, up on
                // the left and down in the centre of the second. pointerPressed hit-tests these
                // same rectangles, so any change here must be made there too.
                fireButtonSprite.setPosition(screenWidth - fireButtonSprite.getWidth(), (screenHeight / 2 + trainImage.getHeight()));
                downButtonSprite.setPosition((screenWidth / 2) - (downButtonSprite.getWidth() / 2), (screenHeight / 2 + trainImage.getHeight()) + (leftButtonSprite.getHeight()));
                leftButtonSprite.setPosition(0, (screenHeight / 2 + trainImage.getHeight()));
                upButtonSprite.setPosition(0, (screenHeight / 2 + trainImage.getHeight() + leftButtonSprite.getHeight()));
                fireButtonSprite.paint(g);
                downButtonSprite.paint(g);
                leftButtonSprite.paint(g);
                upButtonSprite.paint(g);
            }
            // Player fell below the bottom of the screen
            if (player.y > screenHeight) {
                currentState = stateTransition;
                pendingState = 3;
            }
            // Level complete: player reached the engine
            if (player.sprite.collidesWith(engineSprite, true)) {
                currentState = stateTransition;
                pendingState = 4;
            }
            drawEnemies(g);
            // Collisions run after drawing, so an outcome found here is first shown on the next
            // frame.
            checkCollisions();
        } else if (currentState == stateTransition) {
            // The overlay keeps painting until paintOverlay reports it has finished, then the
            // pending outcome is applied with the action the HUD recorded.
            hud.setOverlayActive(true);
            
            boolean showing = hud.paintOverlay(g);
            if (!showing) {
                onOverlayFinished(GameHud.overlayAction);
            }
            
        } else if (currentState == stateGameOver) {

            g.drawImage(MainCanvas.splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

        } else if (currentState == stateLevelUp) {
            g.drawImage(MainCanvas.splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else if (currentState == stateGameComplete) {
            g.drawImage(MainCanvas.splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(gameCompleteImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else if (currentState == stateLifeOver) {
            g.drawImage(MainCanvas.splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(lifeOverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        // The HUD bar and the back button are drawn over every screen except the transition, and
        // the overlay flag is cleared at the same time.
        if (currentState != stateTransition) {
            hud.paint(g, 0, 0);
            hud.setOverlayActive(false);
            g.drawImage(backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Stores the map by reference, so later changes to the array show up in play; the track
     * renderer always gets its default data, not data taken from this map.
     */
    public final void setLevelMap(int[][] map) {
        this.levelMap = map;
        trackRenderer.setTrackData(TrackRenderer.defaultTrackData);
    }

    /**
     * Checks run in this order: enemy contact, missile hits, gaps, then shots on enemies. Both
     * kinds of player damage set crashing and pendingState 2, so a hit in the same frame as an
     * enemy shot still costs a life. Enemy contact also empties the health bar at once.
     */
    private void checkCollisions() {
        for (int i = 0; i < maxEnemies; i++) {
            if (enemies[i] != null && player.sprite.collidesWith(enemies[i].currentSprite(), true)) {
                enemies[i] = null;
                score++;
                crashing = true;
                healthBarWidth = 0;
                currentState = stateTransition;
                pendingState = 2;

            }
        }
        for (int i = 0; i < maxMissiles; i++) {
            if (missiles[i] != null && player != null && missiles[i].sprite.collidesWith(player.sprite, true)) {
                missiles[i] = null;
                // The explosion is centred vertically on the player, and every hit takes 30 px of
                // health. With 120 px at the start, the fourth hit reaches 0 and starts the crash.
                explosion = new Explosion(player.x, player.y + player.height / 2);
                explosionActive = true;
                healthBarWidth -= 30;
                if (healthBarWidth <= 0) {
                    crashing = true;
                    currentState = stateTransition;
                    pendingState = 2;
                }
            }
        }

        for (int i = 0; i < 5; i++) {
            if (player != null && gapeSprites[i] != null && player.sprite.collidesWith(gapeSprites[i], false)) {
                player.falling = true;
            }
        }
        // For each live enemy, every bullet is tested; enemies[i] is checked again inside the loop
        // because an earlier bullet may already have removed it.
        for (int i = 0; i < maxEnemies; i++) {
            if (player != null && enemies[i] != null) {
                for (int j = 0; j < maxMissiles; j++) {
                    if (bullets[j] != null && enemies[i] != null && bullets[j].sprite.collidesWith(enemies[i].currentSprite(), true)) {
                        enemies[i] = null;
                        bullets[j] = null;
                        score++;
                        points += 10;
                    }
                }
            }
        }
    }

    /**
     * Only the first free slot of ten gets a cloud; when all ten are in use, no cloud spawns. The
     * toggle flips before the cloud is built, so the very first cloud uses variant 1.
     */
    private void spawnCloud() {
        for (int i = 0; i < 10; i++) {
            if (clouds[i] == null) {
                if (cloudToggle == 0) {
                    cloudToggle = 1;
                } else if (cloudToggle == 1) {
                    cloudToggle = 0;
                }
                // Clouds start at the left edge with their bottom on the train's vertical middle.
                clouds[i] = new Cloud(0, screenHeight / 2 + trainImage.getHeight() / 2, cloudToggle);
                break;
            }
        }
    }

    private void drawClouds(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (clouds[i] != null) {
                Cloud cloud = clouds[i];

                // Draw the cloud's image variant
                if (cloud.variant == 0) {
                    g.drawImage(cloud.firstImage, cloud.x, cloud.y, Graphics.BOTTOM | Graphics.LEFT);
                } else if (cloud.variant == 1) {
                    g.drawImage(cloud.secondImage, cloud.x, cloud.y, Graphics.BOTTOM | Graphics.LEFT);
                }

                // Clouds move 20 px right per frame and are freed once they pass the right edge.
                clouds[i].x += 20;

                if (clouds[i].x > screenWidth) {
                    clouds[i] = null;
                }
            }
        }
    }

    /**
     * Each enemy draws the sprite chosen by its type, then moves and animates. While entering it
     * flips between frames 0 and 1 on every frame; otherwise it picks frame 0 or 1 at random every
     * 20 frames.
     */
    private void drawEnemies(Graphics g) {
        for (int i = 0; i < maxEnemies; i++) {
            if (enemies[i] != null) {
                EnemySprites enemy = enemies[i];
                enemy.sprites[enemy.type].setPosition(enemy.x, enemy.y);
                enemy.sprites[enemy.type].setFrame(enemy.frame);
                enemy.sprites[enemy.type].paint(g);

                // Animate the frame
                enemy.frameTicks++;
                if (enemy.entering) {
                    enemy.frame++;
                    if (enemy.frame == 2) {
                        enemy.frame = 0;
                    }
                } else if (enemy.frameTicks == 20) {
                    enemy.frameTicks = 0;
                    // Math.abs keeps the remainder non-negative for any negative nextInt result
                    // except Integer.MIN_VALUE, whose remainder modulo 2 is 0 anyway.
                    enemy.frame = Math.abs(new Random().nextInt()) % 2;
                }

                // Slide in from the left edge
                if (enemy.x < enemy.screenWidth / 4 && enemy.x > -10) {
                    enemy.x += 5;
                    enemy.entering = true;
                } else {
                    enemy.entering = false;
                }

                if (enemy.x > 0) {
                    enemy.runTicks++;
                    if (enemy.runTicks == 20) {
                        enemy.runTicks = 0;
                    }
                }

            }
        }
    }

    /**
     * Fires from the first enemy whose matching missile slot is free, at the enemy's x and
     * vertical middle, so each enemy can have at most one missile in flight at a time.
     */
    private void dropMissile() {
        for (int i = 0; i < maxMissiles; i++) {
            if (missiles[i] == null && enemies[i] != null) {
                missiles[i] = new Missile(enemies[i].x, enemies[i].y + enemies[i].currentSprite().getHeight() / 2);
                break;
            }
        }
    }

    private void drawMissiles(Graphics g) {
        for (int i = 0; i < maxMissiles; i++) {
            if (missiles[i] != null) {
                Missile missile = missiles[i];
                missile.sprite.setPosition(missile.x, missile.y);
                missile.sprite.paint(g);
                // Each missile moves by its own speed and is freed once it leaves the screen on
                // either side.
                missiles[i].x += missiles[i].speed;
                if (missiles[i].x > screenWidth || missiles[i].x < 0) {
                    missiles[i] = null;
                }
            }
        }
    }

    /**
     * Bullets with direction 0 move left and those matching directionRight move right; any bullet
     * past either screen edge frees its slot for the next shot.
     */
    private void drawBullets(Graphics g) {
        for (int i = 0; i < maxMissiles; i++) {
            if (bullets[i] != null) {
                Bullet bullet = bullets[i];
                bullet.sprite.setPosition(bullet.x, bullet.y);
                bullet.sprite.paint(g);
                if (bullet.direction == 0) {
                    bullet.x -= bullet.speed;
                } else if (bullet.direction == bullet.directionRight) {
                    bullet.x += bullet.speed;
                }
                if (bullets[i].x > screenWidth || bullets[i].x < 0) {
                    bullets[i] = null;
                }
            }
        }
    }

    /**
     * On the title screen the first key only dismisses the splash, and later keys go to the level
     * menu. The same key is then handled by the branches below, so -7 as the very first key also
     * starts the game.
     */
    protected final void keyPressed(int key) {

        if (currentState == stateTitle) {
            if (waitingForStart) {
                // First key press after splash -> show menu
                waitingForStart = false;
            } else {
                // Menu is showing -> select level and start
                menu.keyPressed(key);
                currentLevel = menu.selectedIndex + 1;
            }
        }

        // Key -7 is what the back button sends. In play it starts the return to the title through
        // the overlay and resets the game state right away. On game over or the title it starts
        // play and hands control to the MIDlet's main canvas.
        if (key == -7) {
            if (currentState == statePlaying) {
                currentState = stateTransition;
                pendingState = 1;
                startGame();
            } else if (currentState == stateGameOver || currentState == stateTitle) {
                currentState = statePlaying;
                startGame();
                TrainShooterMIDlet.midlet.callMainCanvas();
            }
        } else if (key == -3) {
            // The left touch button sends -3: it starts acceleration and map advance, and sets
            // leftward shooting.
            accelerating = 1;
            firing = true;
            fireDirection = 0;
        } else if (key == -4) {
            fireDirection = 1;
        } else if (key == -1) {
            // A jump can only start from the ground; the start height is recorded before the first
            // updateJump step so the jump can return to it.
            if (!this.player.jumping) {
                if (!this.player.falling) {
                    player.jumping = true;
                    player.jumpRising = true;
                    player.jumpStartY = player.y;
                    player.updateJump();
                }
            }
        } else if (key == -5) {
            // The fire button sends -5: the bullet goes into the first free slot and is dropped
            // when all maxMissiles slots are in use.
            for (int i = 0; i < maxMissiles; i++) {
                if (bullets[i] == null) {
                    bullets[i] = new Bullet(player.x, player.y + player.height / 2, fireDirection);
                    break;
                }
            }
        } else if (key == -2) {
            if (player != null) {
                player.frame = 8;
            }
        }
        // The HUD sees every key after the game has handled it.
        hud.keyPressed(key);
        repaint();
    }

    /**
     * Any key release stops acceleration, firing and running and puts the player back on standing
     * frame 6.
     */
    protected final void keyReleased(int key) {
        accelerating = 0;
        if (player != null) {
            player.running = false;
            player.frame = 6;
        }
        firing = false;
    }

    /**
     * Touches are turned into the same key codes the keyboard uses, then passed to the HUD. The
     * back-button hit-tests return early because the keyPressed call they make already repaints
     * and informs the HUD. All bounds are strict, so a touch exactly on an edge matches nothing.
     */
    protected final void pointerPressed(int x, int y) {

        if (currentState == stateTitle) {
            if (y > screenHeight - backButtonImage.getHeight()
                    && y < screenHeight && x > (screenWidth - backButtonImage.getWidth())
                    && x < screenWidth) {
                keyPressed(-7);
                return;
            }
            if (waitingForStart) {
                // First touch after splash -> show menu
                waitingForStart = false;
            } else {
                // Menu is showing -> select level and start
                menu.pointerPressed(x, y);
                currentLevel = menu.selectedIndex + 1;
            }
            
        }

        // On game over any touch in the back button's column, at any height, restarts play.
        if (currentState == stateGameOver && x > (screenWidth - backButtonImage.getWidth())
                && x < screenWidth) {

            keyPressed(-7);
            return;
        }
        if (currentState == statePlaying) {
            // Top HUD area
            if (y > 0 && y < hud.getTopHeight()) {
                // Ignore touches on the back button column
                if (x > 0 && x < (screenWidth - backButtonImage.getWidth())) {
                    hud.setPressedAreas(true, false);
                }
            } else if (y > screenHeight - hud.getBottomHeight() && y < screenHeight) {
                // Bottom HUD area, ignoring the back button column
                if (x > 0 && x < (screenWidth - backButtonImage.getWidth())) {
                    hud.setPressedAreas(false, true);
                }
            } else {
                hud.setPressedAreas(false, false);
            }
            if (y > screenHeight - backButtonImage.getHeight()
                    && y < screenHeight && x > (screenWidth - backButtonImage.getWidth())
                    && x < screenWidth) {

                keyPressed(-7);
                return;
            }

            // The first button row tests left at the left edge and fire at the right edge; both
            // are ignored while crashing.
            if(y > (screenHeight / 2 + trainImage.getHeight()) &&
            y < (screenHeight / 2 + trainImage.getHeight()) + (leftButtonSprite.getHeight())){
                if(x > 0 && x < (leftButtonSprite.getWidth())){
                     leftButtonSprite.setFrame(1);
                     if(!crashing)
                    keyPressed(-3);
                }else if(x > screenWidth - fireButtonSprite.getWidth() && x < screenWidth){
                     fireButtonSprite.setFrame(1);
                         if(!crashing)
                    keyPressed(-5);
                }
            }else if(y >  (screenHeight / 2 + trainImage.getHeight())  + 
            (leftButtonSprite.getHeight()) &&
             y <  (screenHeight / 2 + trainImage.getHeight())+ (leftButtonSprite.getHeight()<<1) 
             ){
                 if(x > (screenWidth / 2) - (downButtonSprite.getWidth() / 2) &&
                 x < (screenWidth / 2) + (downButtonSprite.getWidth() / 2)){
                     downButtonSprite.setFrame(1);
                     keyPressed(-2);
                 }
                 else if(x > 0 && x < (upButtonSprite.getWidth())){
                     upButtonSprite.setFrame(1);
                     keyPressed(-1);
                 }
            }

            
        }
        hud.pointerPressed(x, y);
        repaint();
    }

    /**
     * Every touch release returns all four buttons to frame 0 and stops running and acceleration;
     * unlike keyReleased, it leaves firing as it is.
     */
    protected final void pointerReleased(int x, int y) {
        player.running = false;
        accelerating = 0;
        player.frame = 6;
        leftButtonSprite.setFrame(0);
        downButtonSprite.setFrame(0);
        fireButtonSprite.setFrame(0);
        upButtonSprite.setFrame(0);
        repaint();
    }

    /**
     * Creates at most one timer for the canvas, which schedules a RepaintTask on it every 100 ms
     * starting at once.
     */
    private void startTimer() {

        if (gameTimer == null) {

            gameTimer = new Timer();

            gameTimer.schedule(new RepaintTask(this), 0L, 100L);

        }

    }

    /**
     * While accelerating, each call moves the train and every enemy 10 px and records the new
     * position in maxScroll. Once released, the offset steps 5 px back and forth around maxScroll:
     * at 400 it goes 395, 400, 395. The level-up and life-over screens return to play after 20
     * calls.
     */
    public final void updateScroll() {
        if (currentState == statePlaying) {
            if (accelerating == 1) {
                player.running = true;
                if (scrollOffset < maxScrollWidth) {
                    scrollOffset += 10;
                }

                for (int i = 0; i < maxEnemies; i++) {
                    if (enemies[i] != null) {
                        enemies[i].x += 10;
                    }
                }
                maxScroll = scrollOffset;
            } else if (scrollOffset < maxScroll) {
                scrollOffset += 5;
            } else {
                scrollOffset -= 5;
            }
        } else if (currentState == stateLevelUp) {
            levelUpTicks++;
            if (levelUpTicks == 20) {
                currentState = statePlaying;
                levelUpTicks = 0;
            }
        }else if (currentState == stateLifeOver) {
            levelUpTicks++;
            if (levelUpTicks == 20) {
                currentState = statePlaying;
                levelUpTicks = 0;
            }
        }
    }

    /**
     * Resets a run for a restart or exit: new player, empty enemy slots, the train back at its
     * start, health and three lives restored, points cleared. It does not reload the level map or
     * the helicopter entry, and it leaves bullets, missiles and clouds in place.
     */
    private void startGame() {
        player = new Player(screenWidth - 50, screenHeight / 2 - 40);
        for (int i = 0; i < maxEnemies; i++) {
            if (enemies[i] != null) {
                enemies[i] = null;
            }
        }

        scrollOffset = getWidth();
        accelerating = 0;
        levelColumn = 0;
        lives = 3;
        healthBarWidth = screenWidth * 50 / 100;
        points = 0;
        player.falling = false;
        maxScroll = scrollOffset;
    }

    /**
     * When the flag holds 1, the overlay action goes to MainCanvas.keyHandler and the pending
     * outcome is left as it is; otherwise pendingState chooses the next screen.
     */
    public final void onOverlayFinished(int action) {
        if (TrainShooterMIDlet.midlet.fulladSkipAction == 1) {
            MainCanvas.keyHandler.handleAction(action);
            return;
        }
        if (pendingState == 1) {
            currentState = stateTitle;

            TrainShooterMIDlet.midlet.callMainCanvas();

        } else if (pendingState == 2) {
            // The last life is not counted down: with 3 lives the first two deaths lead to 2 and
            // then 1, and the third goes straight to game over. A lost life restores the health
            // bar but keeps the player's current position.
            if (lives <= 1) {
                currentState = stateGameOver;
                return;
            }
            lives--;
            healthBarWidth = screenWidth * 50 / 100;
            currentState = stateLifeOver;
        } else if (pendingState == 3) {
            currentState = stateGameOver;
        } else if (pendingState == 4) {
            currentState = stateLevelUp;
            score = 0;
            // Progress to next level
            highestUnlocked = LevelMenu.getUnlockedLevel();
            // Unlocking moves forward only when the player finishes the highest unlocked level.
            // For example, with 3 unlocked, finishing level 3 saves 4, while finishing level 2
            // moves to 3 without saving. Finishing level 10 makes currentLevel 11, which is above
            // maxLevel, so the game-complete screen shows instead.
            if (highestUnlocked < maxLevel && currentLevel == highestUnlocked) {
                highestUnlocked = highestUnlocked + 1;
                currentLevel = currentLevel + 1;
                LevelMenu.saveUnlockedLevel(currentLevel);
            } else {
                currentLevel = currentLevel + 1;
                if (currentLevel > maxLevel) {
                    currentState = stateGameComplete;
                    pendingState = -1;
                    repaint();
                    return;
                }
            }

            // Load next level map
            levelMap = levelLoader.load(levelPaths[currentLevel - 1], trackLength, laneCount);
            setLevelMap(levelMap);

            // Reset player and game state
            player = new Player(screenWidth - 50, screenHeight / 2 - 40);
            for (int i = 0; i < maxEnemies; i++) {
                if (enemies[i] != null) {
                    enemies[i] = null;
                }
            }
            scrollOffset = getWidth();
            accelerating = 0;
            levelColumn = 0;
            maxScroll = scrollOffset;
        }
        // Clears the outcome so the next overlay starts with nothing pending.
        pendingState = -1;
        repaint();
    }

    /**
     * Public entry that lets other objects ask this canvas for a repaint.
     */
    public final void requestRedraw() {
        repaint();
    }
}
