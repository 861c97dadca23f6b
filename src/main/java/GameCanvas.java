/*
 * Runs the whole game on one Canvas. run drives a frame loop that calls updateState, which
 * dispatches on screenState to one screen method; that method reads the key state left by
 * keyPressed, keyRepeated and keyReleased and draws into an offscreen buffer, which paint only
 * copies to the screen. During play, a per-level script spawns sprites into parallel slot arrays
 * at fixed scriptTick values, path tables move them, frameMap runs animate them, and collides
 * decides when the player dies. The registration screens keep their entered digits, key digits and
 * device id in MonsterLand's static fields, and checkRegCode compares them. The constructor must
 * load images and sprite tables before updateLayout, and run must scale the background before the
 * first menu frame.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Main Game Canvas
final class GameCanvas extends Canvas implements Runnable {
    // ==================== Core System ====================
    Display display;
    /**
     * Canvas size, read in updateLayout. Every screen clears and lays itself out against these
     * values, and the offscreen buffer is created at exactly this size.
     */
    int width;
    int height;
    Font smallFont;
    Font largeFont;
    /**
     * Offscreen image that every screen method draws into through graphics. paint only copies it,
     * so nothing drawn here appears until the next repaint in run.
     */
    Image buffer;
    Graphics graphics;

    /**
     * Shared generator behind randomInt, which supplies the device-id digits, the key digits and
     * the filler digits in the step-1 request.
     */
    static Random random = new Random();
    /**
     * Read once per pass of run's loop. After stopGame sets it, the current frame finishes and the
     * thread then leaves the loop.
     */
    boolean stopped;
    Thread gameThread;

    // ==================== Layout ====================
    int centerX;
    int centerY;
    /**
     * background resized to the canvas by scaleImage. The menu, about and play screens draw it, so
     * it has to be rebuilt each time background is reloaded.
     */
    Image scaledBackground;
    Image background;

    // ==================== Registration ====================
    static MonsterLand midlet;
    /**
     * Fifteen-character digit string. The constructor fixes its first two characters, randomizes
     * the other thirteen and copies the result into MonsterLand.deviceId.
     */
    static StringBuffer regCodeBuffer = new StringBuffer("000000000000000");
    // ==================== Scrolling & Parallax ====================
    int scrollX; // horizontal scroll for about/info text
    // ==================== Player Motion ====================
    int scrollSpeed = 0;

    /**
     * Counts frames inside one jump phase. Rising and falling each make ten 4-pixel moves, and the
     * counter is zeroed at every phase change.
     */
    int phaseTimer = 0;
    /**
     * Values for playerState. Only playerState is ever compared with them, and updatePlaying moves
     * between them according to input.
     */
    int stateRunning = 0;
    int stateRising = 1;
    int stateFalling = 2;
    int stateGrounded = 3;
    int playerState = stateGrounded;
    // ==================== Backgrounds ====================
    Image skyTileA;
    /**
     * Tiles loaded in the constructor. updateLayout stacks the sky, hill and ground rows up from
     * the bottom edge using their heights, so all three must have loaded before layout runs.
     */
    Image hillTile;
    Image groundTile;
    Image skyTileB;
    Image skyTileC;
    // Player row Y positions
    int lowRowY;
    /**
     * Rows of the two player halves: slot 12 sits at lowRowY and slot 11 at highRowY. highRowY is
     * 28 pixels further down, so lowRowY is the upper of the two on screen.
     */
    int highRowY;
    /**
     * Current level, 1 to 10. It picks the script in updatePlaying and the theme in resetLevel,
     * and it is set back to 1 on every main-menu frame.
     */
    int levelNumber;
    /**
     * Set to 0, 1 or 2 by resetLevel. drawBackgrounds uses it to pick which sky tile to repeat.
     */
    int themeIndex;
    // ==================== UI & Scoring ====================
    String scorePrefix = "Score: ";
    // ==================== Screen Geometry ====================
    int originX;
    /**
     * Top-left of the drawing area, always 0. Screens add offsets to these values instead of using
     * literal zeros.
     */
    int originY;
    /**
     * Equals height. The main menu places its selector text relative to it.
     */
    int screenBottom;
    // ==================== Timing & State ====================
    int frameDelay;
    /**
     * Blink phase for the selected difficulty in drawLevelSelect. It is kept within 0..9 by a
     * modulo each frame.
     */
    int blinkTimer;
    /**
     * Selects the screen handler in updateState: 0 main menu, 1 level select, 2 playing, 4 game
     * over, 6 about, 7 congratulations, 9 registration steps, 10 download prompt, 11 registration
     * status, 12 code entry, 50 level intro.
     */
    int screenState;
    /**
     * Frame counter for the game-over and congratulations screens, which leave on the 301st frame
     * unless FIRE comes first.
     */
    int stateTimer;
    /**
     * Frame counter for the "Level N" intro, zeroed when play starts.
     */
    int introTimer;

    /**
     * Main-menu item, 0 to 4: new game, info, registration, download, exit. It wraps at both ends.
     */
    int menuSelection;
    /**
     * Chosen difficulty, 1 to 3, starting at 2. When the game starts, speedBias is set to
     * difficulty minus one.
     */
    int difficulty;
    // ==================== Website & Labels ====================
    String websiteUrl = "www.games.example";
    // Menu labels
    String newGameLabel = "New Game";
    String selectLevelLabel = "Select Level";
    String infoLabel = "Info";
    String congratsLabel = "Congratulations";
    String gameOverLabel = "Game Over";
    String easyLabel = "Easy";
    String mediumLabel = "Medium";
    String hardLabel = "Hard";
    String exitLabel = "Exit";
    // About text (scrolling)
    String scrollText = "In a scary land, Sakura will fight against monsters, zombies and spiders. "
            + "She will have to overcome terrifying obstacles such as flying eyes and trunks and "
            + "spears that unexpectedly appear from the ground. Help her, if you're brave enough!. "
            + "Keys: 2 - Jump, 6 - Right, 8 - Down, 5 - Fire.";
    /**
     * Label shared by the main-menu item and the download screen title.
     */
    String downloadLabel = "Download";
    // ==================== Key Input ====================
    int pendingKey = 0;
    /**
     * True from a press until the release; keyRepeated keeps it true for directions but clears it
     * for FIRE. pendingKey holds the last key as a game action, -7 for back, -6 for menu, or 40000
     * plus a digit on the code screen. A release leaves pendingKey set. Most handlers act only
     * while keyHeld is true and then zero pendingKey, so each press is handled once.
     */
    boolean keyHeld = false;
    /**
     * 0, 1 or 2. startNewGame subtracts it from xDeltaTable entries 1 to 5, the horizontal speeds
     * of the moving path presets.
     */
    int speedBias;
    // ==================== Parallax World Offsets ====================
    // Horizontal offsets of the parallax layers; each layer wraps the same way
    int bgOffsetX;
    /**
     * Parallax offsets. Each frame they grow by a quarter of scrollSpeed (background), half (sky
     * row), all of it (hill row) and scrollSpeed+1 (ground), and each wraps back by its tile span
     * when drawn.
     */
    int midOffsetX;
    int nearOffsetX;
    int groundOffsetX;
    // Tile row positions for backgrounds (used by parallax + placing obstacles)
    int bgY;
    /**
     * Top Y of the sky, hill and ground tile rows, stacked upward from the bottom edge by
     * updateLayout. Several spawn rows are derived from them.
     */
    int midY;
    int nearY;
    int groundY;
    /**
     * Equals the screen width. It is the wrap point for the background offset, because the scaled
     * background is exactly one screen wide.
     */
    int tileWidth;

    /**
     * Spacing between repeated sky, hill and ground tiles and the wrap point for their offsets.
     * After a wrap the offset is at most 176, so three copies 176 apart cover screens up to 352
     * pixels wide.
     */
    int tileSpan = 176;

    /**
     * Running score; addScore keeps scoreText in step with it.
     */
    int score = 0;
    /**
     * Score text zero-padded to five digits, shown after scorePrefix at the top centre.
     */
    String scoreText = "00000";

    // ==================== Sprite Pool + Animation ====================
    int spriteCount = 9;

    // small map where each animation frame index points to an image
    int[] frameMap = {
            0, 0, 1, 1, 2, 2, 1, 1, 0, 0, 3, 3, 4, 4, 3, 3, -1, -1,
            -1, -1, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 13, 13, 9, 9,
            -1, -1, -1, -1, 3, -1, -1, -1, -1, 11, -1, -1, -1, -1, 12, 12, 12, 12,
            -1, 14, 14, 14, 14, -1, 23, -1, -1, -1, -1, 24, -1, -1, -1, -1, 33, -1,
            -1, -1, -1, 34, -1, -1, -1, -1, 15, -1, -1, -1, -1, 16, -1, -1,
            -1, -1, 17, 18, 19, 18, -1, 20, -1, -1, -1, -1, 21, -1, -1, -1,
            -1, 25, 25, 25, 26, 26, 26, 27, 27, 27, -1, 31, 31, 31, 31, 31,
            29, 29, 30, 30, 29, 29, 30, 30, 29, 29, 30, 30, 29, 29, -1, 32,
            32, 32, 32, 32, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28,
            28, 28, -1, 35, 35, 36, 36, 37, 37, 38, 38, -1, -1, 44, 44, 44,
            45, 45, 45, 46, 46, 46, -1, 39, -1, -1, -1, -1, 40, -1, -1, -1,
            -1, 41, 41, 41, 42, 42, 42, 43, 43, 43, -1, 50, -1, -1, -1, -1,
            47, 47, 47, 48, 48, 48, 49, 49, 49, -1
    };
    // where each sprite's animation starts in the frameMap
    int[] animStart = {80, 80, 80, 90, 90, 90, 90, 90, 90, 90, 155, 20, 0};
    /**
     * Level progress. It rises by scrollSpeed >> 2, which is 1 per frame while running right and 0
     * otherwise. Scripts spawn at exact multiples of 50 and end the level at 1000.
     */
    int scriptTick = 0;
    /**
     * Images /s0 to /s50. frameMap entries are indexes into this array.
     */
    Image[] spriteImages;
    // ==================== Sprite Pool (parallel arrays) ====================
    int[] spriteX;
    /**
     * Parallel per-slot arrays: position, plus the first-frame size used by collides and by
     * off-screen culling.
     */
    int[] spriteY;
    int[] spriteWidth;
    int[] spriteHeight;
    /**
     * Slots 0 to 8 are world sprites moved in updatePlaying's loops, slot 10 is the shot, slots 11
     * and 12 are the player halves, and slot 9 is only ever read by the collision loop.
     */
    int[] spriteActive; // 0=not used, 1=active, 2=hit/death
    /**
     * Offset from animStart into frameMap. drawSprite advances it and sets it back to 0 at the
     * run's terminator.
     */
    int[] frameIndex;   // current animation frame pointer
    // ==================== Path Motion (for scripted movement) ====================
    int[] pathXStart;
    /**
     * Per-slot cursors into xDeltaTable and yDeltaTable. Start and end bound the index range, and
     * step is added to the position each frame, so a step of 0 keeps the index fixed.
     */
    int[] pathXEnd;
    int[] pathXStep;
    int[] pathXPos;
    int[] pathYStart;
    int[] pathYEnd;
    int[] pathYStep;
    int[] pathYPos;
    // ==================== Motion Presets ====================
    // Used for quick assignment of path presets
    int[] xDeltaTable;
    /**
     * Per-frame movement, indexed by path position. There are 200 entries, filled by
     * initPathTables; entries 1 to 5 of xDeltaTable are rewritten by startNewGame.
     */
    int[] yDeltaTable;
    /**
     * Path presets in rows of six: x start, x end, y start, y end, x step, y step. Scripts pass
     * the row's offset, from 0 to 48 in steps of 6. For example, offset 48 walks y through indexes
     * 70 to 189.
     */
    int[] motionData = {
            10, 30, 10, 30, 0, 1,
            0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 0, 0,
            2, 2, 2, 2, 0, 0,
            3, 3, 3, 3, 0, 0,
            4, 4, 4, 4, 0, 0,
            5, 5, 5, 5, 0, 0,
            30, 70, 30, 70, 0, 1,
            70, 190, 70, 190, 0, 1
    };
    // ==================== Sprite Y Positions (Spawn Rows) ====================
    int obstacleRowY;
    /**
     * Spawn rows for hazards, all set in updateLayout from the tile rows and sprite image heights.
     * floorRowY equals groundY plus the ground height, which is the canvas bottom, so sprites
     * started there begin just off screen.
     */
    int floorRowY;
    /**
     * Equal to groundY. drawForeground paints the ground row after the sprites, so a sprite
     * spawned here stays hidden until its path lifts it above the ground.
     */
    int pitY;
    int barY;
    int trunkY;
    int spearY;
    int flyEyeHighY;
    int flyEyeLowY;
    int flyingY;
    int zombieY;
    /**
     * Eight pixels above spearY, which is the row where the bottom of image 16 rests on the
     * ground.
     */
    int spikeY;
    // ==================== Download Screen Selection ====================
    int downloadSelection = 0;
    // ==================== Colors ====================
    int whiteColor = 0xFFFFFF;
    /**
     * 24-bit RGB values passed to drawText and setColor.
     */
    int redColor = 0xFF0000;
    int yellowColor = 0xFFFF00;
    int lightYellowColor = 0xFFFFCF;
    int orangeColor = 0xFFCF00;
    int lineColor = 0xFFFFFF;
    int blueColor = 0xCFFFFF;
    // ==================== Text Cursor & Labels ====================
    String cursorText = ">";
    String noLabel = "No";
    String yesLabel = "Yes";
    // Connect prompt
    String connectPromptLine1 = "Do you want to connect to";
    String connectPromptLine2 = "games.example wap site";
    String connectPromptLine3 = "to download other cool";
    String connectPromptLine4 = "mobile contents?";
    // Registration screen lines
    String freeCodeLine1 = "To get a FREE RegCode";
    String freeCodeLine2 = "and to play with this";
    String freeCodeLine3 = "game please visit our";
    String freeCodeLine4 = "mobile site.";

    String step1Label = "STEP 1: Visit our site";
    String step2Label = "STEP 2: Insert RegCode";
    String registrationStatusLabel = "Registration Status:";
    String registeredLabel = "Registered";
    String unregisteredLabel = "Unregistered";
    String registerAgainLabel = "Please register again!";
    String insertCodeLabel = "Insert your RegCode:";
    String backLabel = "Back";
    String okLabel = "OK";
    String registrationTitle = "Registration";
    // ==================== Registration State ====================
    int registered = 0;
    /**
     * Focused field on the code-entry screen: 0 to 2 are the digits and 3 is the OK button.
     */
    int codeFieldIndex = 0;
    /**
     * Highlighted registration step, 0 or 1. It can never exceed MonsterLand.regStep.
     */
    int stepSelection = 0;
    /**
     * Shared by every screen with a cursor. Each selected row increments it and draws the cursor
     * only on even values, so the cursor blinks.
     */
    int blinkCounter = 0;
    // ==================== Key Mapping ====================
    int menuKeyCode;
    /**
     * Raw key codes found by detectKeyCodes. keyPressed turns them into pendingKey -6 and -7.
     */
    int backKeyCode;

    public GameCanvas(Display display, MonsterLand midletApp) {
        // Stored statically so that screen methods can save settings, open requests and exit
        // through the MIDlet.
        midlet = midletApp;
        this.display = display;
        // Zeroes the registration progress and all six code digits before loadSettings, so any
        // value that loadSettings does not set stays zero.
        MonsterLand.regStep = 0;
        MonsterLand.codeDigit1 = 0;
        MonsterLand.codeDigit2 = 0;
        MonsterLand.codeDigit3 = 0;

        MonsterLand.keyDigit1 = 0;

        MonsterLand.keyDigit2 = 0;

        MonsterLand.keyDigit3 = 0;

        // Builds a device id of two fixed characters followed by thirteen random digits. It is
        // rebuilt on every construction, before loadSettings runs.
        regCodeBuffer.setCharAt(0, '3');
        regCodeBuffer.setCharAt(1, '5');


        for (int i = 2; i < 15; i++) {
            regCodeBuffer.setCharAt(i, (char) (randomInt(10) + '0'));
        }

        MonsterLand.deviceId = regCodeBuffer.toString();
        midletApp.loadSettings();

        // If all three key digits are still zero after loadSettings, a new set is drawn. Each one
        // is a random digit plus one device-id digit, mod 10; for example random 8 with id digit
        // '7' gives (8 + 7) % 10 = 5.
        if (MonsterLand.keyDigit1 == 0 && MonsterLand.keyDigit2 == 0 && MonsterLand.keyDigit3 == 0) {
            MonsterLand.keyDigit1 = (randomInt(10) + (MonsterLand.deviceId.charAt(14) - '0')) % 10;
            MonsterLand.keyDigit2 = (randomInt(10) + (MonsterLand.deviceId.charAt(12) - '0')) % 10;
            MonsterLand.keyDigit3 = (randomInt(10) + (MonsterLand.deviceId.charAt(13) - '0')) % 10;
        }

        // Sets registered from whatever digits are now stored, so a code entered earlier unlocks
        // play straight away.
        checkRegCode();
        stepSelection = MonsterLand.regStep;

        // Each resource load is wrapped separately, so one missing image leaves only its own field
        // null. updateLayout later dereferences skyTileA, hillTile and groundTile.
        try {
            background = Image.createImage("/t");
        } catch (Exception e) {
        }

        try {
            hillTile = Image.createImage("/p1");
        } catch (Exception ex) {
        }

        try {
            groundTile = Image.createImage("/p2");
        } catch (Exception ex) {
        }

        try {
            skyTileA = Image.createImage("/t1");
        } catch (Exception ex) {
        }

        try {
            skyTileB = Image.createImage("/t2");
        } catch (Exception ex) {
        }

        try {
            skyTileC = Image.createImage("/t3");
        } catch (Exception ex) {
        }

        // Both calls must come before updateLayout, which reads sprite image heights, and before
        // any play frame uses the path tables.
        initPathTables();
        // Allocates 13 slots (0 to 12) and loads 51 images, /s0 to /s50.
        loadSprites(13, 51);

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // Milliseconds that run sleeps after each frame.
        frameDelay = 20;
        blinkTimer = 0;
        stateTimer = 0;

        // With no step pending, the game opens on the main menu. After step 1 it reopens on the
        // registration screen with step 2 highlighted, because stepSelection copies regStep.
        if (MonsterLand.regStep == 0) {
            screenState = 0;
        } else {
            stepSelection = MonsterLand.regStep;
            screenState = 9;
        }

        introTimer = 0;
        menuSelection = 0;
        difficulty = 2;
        // Must run before key events arrive, since keyPressed compares every code with menuKeyCode
        // and backKeyCode.
        detectKeyCodes();
        updateLayout();
        stopped = false;
    }

    //update graphic info on window resize
    final void updateLayout() {
        // Recreates the buffer at the current canvas size and recomputes every layout row. run
        // calls it again once the canvas is shown, because the size may differ then. The old
        // buffer is released before the new one is allocated.
        buffer = null;
        width = getWidth();
        height = getHeight();
        buffer = Image.createImage(width, height);

        graphics = buffer.getGraphics();

        // Screen centre, halved with shifts. It is used for centred text throughout.
        centerX = width >> 1;
        centerY = height >> 1;

        originX = 0;
        originY = 0;
        screenBottom = height;

        // Starts the about text at the right edge.
        scrollX = width;
        tileWidth = width;

        bgY = 0;
        // Example: on a 208-pixel canvas with sky, hill and ground tiles 40, 30 and 20 high, midY
        // = 118, nearY = 158 and groundY = 188.
        midY = height - skyTileA.getHeight() - hillTile.getHeight() - groundTile.getHeight();
        nearY = height - hillTile.getHeight() - groundTile.getHeight();
        groundY = height - groundTile.getHeight();

        // Continuing the example, lowRowY = 188 - 61 = 127 and highRowY = 188 - 33 = 155, exactly
        // 28 apart.
        lowRowY = groundY - 28 - 28 - 5;
        highRowY = groundY - 28 - 5;
        pitY = groundY;
        // Always equal to height, because groundY is height minus the ground tile height.
        floorRowY = groundY + groundTile.getHeight();
        // Places the bottoms of images 16 and 17 on groundY.
        spearY = groundY - spriteImages[16].getHeight();
        barY = groundY - spriteImages[17].getHeight();

        // Puts the bottom of image 15 eight pixels below the top of the hill row.
        obstacleRowY = nearY - spriteImages[15].getHeight() + 8;
        trunkY = lowRowY;
        spikeY = spearY - 8;

        // Rows for the flying eyes. Image 50 is the frame of animation 195 and image 40 the frame
        // of animation 180, so each row fits the sprite spawned on it.
        flyEyeLowY = nearY - spriteImages[50].getHeight() + 12;
        flyEyeHighY = nearY - spriteImages[40].getHeight() + 12;
        flyingY = lowRowY + 4;
        // Eight pixels below the canvas bottom, so sprites spawned here rise into view.
        zombieY = floorRowY + 8;
    }

    /**
     * Only copies the buffer. All drawing happens in updateState on the game thread, and run's
     * serviceRepaints waits for this copy before the next frame is drawn.
     */
    protected final void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    final void stopGame() {
        // Takes effect at the next check of run's loop.
        stopped = true;
    }

    /**
     * Shows the canvas and starts the game thread. isAlive stops a running thread from being
     * started twice, and any exception from showing the canvas or starting the thread is
     * swallowed.
     */
    final void startThread() {
        try {
            display.setCurrent(this);

            if (gameThread == null) {
                gameThread = new Thread(this);
            }

            if (!gameThread.isAlive()) {
                gameThread.start();
            }
        } catch (Exception e) {
        }
    }

    final void updateState() {
        // The menu key exits from any screen. Settings are saved first only while unregistered.
        if (keyHeld && pendingKey == -6) {
            if (registered == 0) {
                midlet.saveSettings();
            }

            midlet.exitGame();
        }

        // Each handler both draws its screen and consumes its keys, so exactly one runs per frame.
        if (screenState == 0) {
            drawMainMenu();
        } else if (screenState == 1) {
            drawLevelSelect();
        } else if (screenState == 6) {
            showAboutScreen();
        } else if (screenState == 10) {
            showDownloadMenu();
        } else if (screenState == 9) {
            showRegistrationSteps();
        } else if (screenState == 11) {
            showRegistrationStatus();
        } else if (screenState == 12) {
            showRegCodeEntry();
        } else if (screenState == 4) {
            showGameOver();
        } else if (screenState == 7) {
            showCongratulations();
        } else if (screenState == 2) {
            // A 2 in slot 12 means a collision happened. The world freezes and only the two death
            // animations play, with no input or movement.
            if (spriteActive[12] == 2) {
                drawBackgrounds();
                // World sprites are drawn at their current frame without advancing it or moving
                // them.
                for (int i = 0; i < spriteCount; i++) {
                    if (spriteActive[i] == 1) {
                        int frameIdx = animStart[i] + frameIndex[i];
                        graphics.drawImage(spriteImages[frameMap[frameIdx]], spriteX[i], spriteY[i], Graphics.TOP | Graphics.LEFT);
                    }
                }

                // Forces the halves back to their rows, so a jump or duck in progress ends at the
                // standing position.
                spriteY[12] = lowRowY;
                spriteY[11] = highRowY;
                drawSprite(11, spriteX[11], spriteY[11]);
                // True when slot 12's death run reaches its terminator. The run from 115 lasts 19
                // frames, the same as slot 11's run from 135, so the two end together.
                if (drawSprite(12, spriteX[12], spriteY[12])) {
                    screenState = 4;
                }

                drawForeground();
                graphics.setColor(0);
                // The score is drawn twice, first in black one pixel lower and then in a fixed
                // colour on top, which gives a drop shadow.
                graphics.drawString(scorePrefix + scoreText, centerX, originY + 2, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(16744512);
                graphics.drawString(scorePrefix + scoreText, centerX, originY + 1, Graphics.HCENTER | Graphics.TOP);
            } else {
                updatePlaying();
            }
        } else if (screenState == 50) {
            showLevelIntro();
        }
    }

    /**
     * Shows the text until FIRE is held or until the 301st frame of this screen, since stateTimer
     * starts at 0 from resetLevel. It then returns to the main menu.
     */
    final void showGameOver() {
        drawText(
                gameOverLabel,
                largeFont,
                0,
                whiteColor,
                centerX,
                centerY - (largeFont.getHeight() >> 1),
                Graphics.HCENTER | Graphics.TOP);
        if ((keyHeld && pendingKey == Canvas.FIRE) || stateTimer++ == 300) {
            stateTimer = 0;
            pendingKey = 0;
            screenState = 0;

            // The title image is reloaded because resetLevel replaced background with level art.
            try {
                background = Image.createImage("/t");
            } catch (Exception e) {
            }

            scaledBackground = scaleImage(background, width, height, 1);
        }
    }

    /**
     * Reached after level 10. It fills the screen with a fixed colour and leaves on the same FIRE
     * or 301-frame rule as showGameOver.
     */
    final void showCongratulations() {
        graphics.setColor(16143);
        graphics.fillRect(0, 0, width, height);

        drawText(
                congratsLabel,
                largeFont,
                0,
                whiteColor,
                centerX,
                centerY - (largeFont.getHeight() >> 1),
                Graphics.HCENTER | Graphics.TOP);

        if ((keyHeld && pendingKey == Canvas.FIRE) || stateTimer++ == 300) {
            stateTimer = 0;
            pendingKey = 0;
            screenState = 0;
            try {
                background = Image.createImage("/t");
            } catch (Exception e) {
            }

            scaledBackground = scaleImage(background, width, height, 1);
        }
    }

    final void drawMainMenu() {
        // Reset on every menu frame, so a new game always begins at level 1.
        levelNumber = 1;
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(scaledBackground, originX, originY, Graphics.TOP | Graphics.LEFT);
        // Only the selected item is shown, between arrows, near the bottom edge.
        if (menuSelection == 0) {
            drawText("<< " + newGameLabel + " >>", smallFont, 0, 0xFFFF, centerX, screenBottom - smallFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
        } else if (menuSelection == 1) {
            drawText("<< " + infoLabel + " >>", smallFont, 0, 0xFFFF, centerX, screenBottom - smallFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
        } else if (menuSelection == 2) {
            drawText("<< " + registrationTitle + " >>", smallFont, 0, 0xFFFF, centerX, screenBottom - smallFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
        } else if (menuSelection == 3) {
            drawText("<< " + downloadLabel + " >>", smallFont, 0, 0xFFFF, centerX, screenBottom - smallFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
        } else if (menuSelection == 4) {
            drawText("<< " + exitLabel + " >>", smallFont, 0, 0xFFFF, centerX, screenBottom - smallFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (keyHeld) {
            if (pendingKey == Canvas.LEFT) {
                pendingKey = 0;
                // The +5 keeps the left operand non-negative: (0 - 1 + 5) % 5 = 4, so LEFT on New
                // Game wraps to Exit.
                menuSelection = (menuSelection - 1 + 5) % 5;
            } else if (pendingKey == Canvas.RIGHT) {
                pendingKey = 0;
                menuSelection = (menuSelection + 1) % 5;
            } else if (pendingKey == Canvas.FIRE && menuSelection == 0) {
                pendingKey = 0;
                // New Game needs registration. An unregistered player is sent to the registration
                // steps instead of the level select.
                if (registered == 0) {
                    screenState = 9;
                } else {
                    screenState = 1;
                }
            } else if (pendingKey == Canvas.FIRE && menuSelection == 1) {
                pendingKey = 0;
                screenState = 6;
            } else if (pendingKey == Canvas.FIRE && menuSelection == 2) {
                pendingKey = 0;
                screenState = 9;
            } else if (pendingKey == Canvas.FIRE && menuSelection == 3) {
                pendingKey = 0;
                screenState = 10;
            } else if (pendingKey == Canvas.FIRE && menuSelection == 4) {
                pendingKey = 0;
                if (registered == 0) {
                    midlet.saveSettings();
                }

                // Exits without starting a game. Settings are saved only when unregistered, as
                // with the menu key in updateState.
                midlet.exitGame();
            }
        }
    }

    final void drawLevelSelect() {
        // Height reserved for four lines. startY centres that block vertically, with the title
        // placed above it.
        int menuAreaHeight = (smallFont.getHeight() + 2) << 2;
        int startY = centerY - (menuAreaHeight >> 1);
        graphics.setColor(7983);
        graphics.fillRect(0, 0, width, height);
        drawText(selectLevelLabel, smallFont, 0, yellowColor, centerX, startY - smallFont.getHeight() - 8, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(whiteColor);

        if (difficulty == 1) {
            // blinkTimer advances only in the selected row's branch, once per frame. The row shows
            // when the value before the increment is 6 to 9, and the %= 10 below turns 10 back to
            // 0, so the selection is hidden for 6 frames and shown for 4 out of every 10.
            if (blinkTimer++ > 5) {
                drawText(easyLabel, smallFont, 0, whiteColor, centerX, startY + 2, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            drawText(easyLabel, smallFont, 0, whiteColor, centerX, startY + 2, Graphics.HCENTER | Graphics.TOP);
        }

        if (difficulty == 2) {
            if (blinkTimer++ > 5) {
                drawText(mediumLabel, smallFont, 0, whiteColor, centerX, startY + (smallFont.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            drawText(mediumLabel, smallFont, 0, whiteColor, centerX, startY + (smallFont.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
        }

        if (difficulty == 3) {
            if (blinkTimer++ > 5) {
                drawText(hardLabel, smallFont, 0, whiteColor, centerX, startY + ((smallFont.getHeight() + 2) * 2), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            drawText(hardLabel, smallFont, 0, whiteColor, centerX, startY + ((smallFont.getHeight() + 2) * 2), Graphics.HCENTER | Graphics.TOP);
        }

        blinkTimer %= 10;
        if (keyHeld) {
            // The difficulty is clamped to 1..3. Holding the key auto-steps through keyRepeated.
            if (pendingKey == Canvas.UP && difficulty > 1) {
                pendingKey = 0;
                difficulty--;
            } else if (pendingKey == Canvas.DOWN && difficulty < 3) {
                pendingKey = 0;
                difficulty++;
            } else if (pendingKey == Canvas.FIRE && difficulty == 1) {
                pendingKey = 0;
                speedBias = 0;
                score = 0;
                startNewGame();
            } else if (pendingKey == Canvas.FIRE && difficulty == 2) {
                pendingKey = 0;
                speedBias = 1;
                score = 0;
                startNewGame();
            } else if (pendingKey == Canvas.FIRE && difficulty == 3) {
                pendingKey = 0;
                speedBias = 2;
                score = 0;
                startNewGame();
            } else if (pendingKey == -7) {
                pendingKey = 0;
                screenState = 0;
                try {
                    background = Image.createImage("/t");
                } catch (Exception e) {
                }

                scaledBackground = scaleImage(background, width, height, 1);
            }
        }
    }

    final void showAboutScreen() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(scaledBackground, originX, originY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(whiteColor);
        // The white rectangle is one pixel larger on each side than the fill drawn next, leaving a
        // 1-pixel white frame around the site name.
        graphics.fillRect(
                centerX - (smallFont.stringWidth(websiteUrl) >> 1) - 2,
                centerY + (largeFont.getHeight() + 2) + (smallFont.getHeight() >> 1) - 3,
                smallFont.stringWidth(websiteUrl) + 3,
                smallFont.getHeight() + 3);

        graphics.setColor(255);
        graphics.fillRect(
                centerX - (smallFont.stringWidth(websiteUrl) >> 1) - 1,
                centerY + (largeFont.getHeight() + 2) + (smallFont.getHeight() >> 1) - 2,
                smallFont.stringWidth(websiteUrl) + 1,
                smallFont.getHeight() + 1);

        graphics.setColor(yellowColor);
        graphics.drawString(
                websiteUrl,
                centerX,
                centerY + (largeFont.getHeight() + 2) + (smallFont.getHeight() >> 1),
                Graphics.HCENTER | Graphics.TOP);

        // Moves 2 pixels per frame. The text restarts at the right edge once it has moved fully
        // off the left, with the width of "xx" as extra margin.
        scrollX -= 2;
        if (scrollX < -largeFont.stringWidth("xx" + scrollText)) {
            scrollX = width;
        }

        graphics.setColor(0);
        // A black band over the text row clears the previous frame's text before it is redrawn.
        graphics.fillRect(0, centerY - (largeFont.getHeight() >> 1) - 2, width, (largeFont.getHeight() + 2));
        graphics.setFont(largeFont);
        graphics.setColor(whiteColor);
        graphics.drawString(scrollText, scrollX, centerY - (largeFont.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        graphics.setFont(smallFont);

        // Leaves on a held FIRE, or on any direction still in pendingKey, even one left by a
        // release. A FIRE release alone does not count, so releasing the FIRE that opened this
        // screen does not close it.
        if ((keyHeld && pendingKey == Canvas.FIRE) || pendingKey == Canvas.LEFT || pendingKey == Canvas.RIGHT || pendingKey == Canvas.UP || pendingKey == Canvas.DOWN) {
            scrollX = width;
            pendingKey = 0;
            screenState = 0;
        }
    }

    // helper: draws text with outline and fill
    final void drawText(String t, Font f, int outlineColor, int fillColor, int x, int y, int align) {
        // Nine draws per call: the eight one-pixel neighbours in outlineColor, then the text in
        // fillColor on top. The font and colour stay set afterwards.
        graphics.setFont(f);

        graphics.setColor(outlineColor);
        graphics.drawString(t, x - 1, y - 1, align);
        graphics.drawString(t, x - 1, y, align);
        graphics.drawString(t, x - 1, y + 1, align);
        graphics.drawString(t, x, y - 1, align);
        graphics.drawString(t, x, y + 1, align);
        graphics.drawString(t, x + 1, y - 1, align);
        graphics.drawString(t, x + 1, y, align);
        graphics.drawString(t, x + 1, y + 1, align);
        graphics.setColor(fillColor);
        graphics.drawString(t, x, y, align);
    }

    public final void run() {
        // Ten white frames, each followed by a frameDelay sleep, show before anything else.
        for (int startTicks = 0; startTicks < 10; startTicks++) {
            graphics.setColor(whiteColor);
            graphics.fillRect(0, 0, width, height);
            repaint();
            serviceRepaints();

            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
        // Layout is recomputed now that the canvas is current, and the title image is scaled, so
        // scaledBackground exists before the first menu frame draws it.
        updateLayout();
        scaledBackground = scaleImage(background, width, height, 1);
        while (!stopped) {
            Runtime runtime = Runtime.getRuntime();
            // Forces a collection when less than 5000 bytes are free.
            if (runtime.freeMemory() < 5000L) {
                runtime.gc();

            }

            updateState();
            // serviceRepaints blocks until the pending paint has run, so the buffer is never
            // redrawn while it is being copied.
            repaint();
            serviceRepaints();

            try {
                // The sleep follows the frame's work, so each frame takes its work time plus 20
                // ms.
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Records the released key with keyHeld false. Handlers that require keyHeld ignore it,
        // but pendingKey keeps the value, and showAboutScreen and the OK field of showRegCodeEntry
        // read it without keyHeld.
        switch (getGameAction(keyCode)) {
            case Canvas.UP: {
                pendingKey = Canvas.UP;
                keyHeld = false;
                break;
            }
            case Canvas.RIGHT: {
                pendingKey = Canvas.RIGHT;
                keyHeld = false;
                break;
            }
            case Canvas.DOWN: {
                pendingKey = Canvas.DOWN;
                keyHeld = false;
                break;
            }
            case Canvas.FIRE: {
                pendingKey = Canvas.FIRE;
                keyHeld = false;
                break;
            }
            case Canvas.LEFT: {
                pendingKey = Canvas.LEFT;
                keyHeld = false;
                break;
            }
        }

        // On the code-entry screen, digit keys become 40000 plus the digit and override any game
        // action the same key mapped to. Elsewhere 4, 6, 2, 8 and 5 act as left, right, up, down
        // and fire.
        if (screenState == 12) {
            if (keyCode == Canvas.KEY_NUM0) {
                pendingKey = 40000;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM1) {
                pendingKey = 40001;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM2) {
                pendingKey = 40002;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM3) {
                pendingKey = 40003;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM4) {
                pendingKey = 40004;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM5) {
                pendingKey = 40005;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM6) {
                pendingKey = 40006;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM7) {
                pendingKey = 40007;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM8) {
                pendingKey = 40008;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM9) {
                pendingKey = 40009;
                keyHeld = false;
            }
        } else if (keyCode == Canvas.KEY_NUM4) {
            pendingKey = Canvas.LEFT;
            keyHeld = false;
        } else if (keyCode == Canvas.KEY_NUM6) {
            pendingKey = Canvas.RIGHT;
            keyHeld = false;
        } else if (keyCode == Canvas.KEY_NUM2) {
            pendingKey = Canvas.UP;
            keyHeld = false;
        } else if (keyCode == Canvas.KEY_NUM8) {
            pendingKey = Canvas.DOWN;
            keyHeld = false;
        } else if (keyCode == Canvas.KEY_NUM5) {
            pendingKey = Canvas.FIRE;
            keyHeld = false;
        }
    }

    public final void keyRepeated(int keyCode) {
        // Repeated directions keep keyHeld true, so held arrows auto-step menus and keep the
        // player running. Repeated FIRE arrives with keyHeld false, so holding FIRE neither fires
        // again nor selects again.
        switch (getGameAction(keyCode)) {
            case Canvas.UP: {
                pendingKey = Canvas.UP;
                keyHeld = true;
                break;
            }
            case Canvas.RIGHT: {
                pendingKey = Canvas.RIGHT;
                keyHeld = true;
                break;
            }
            case Canvas.DOWN: {
                pendingKey = Canvas.DOWN;
                keyHeld = true;
                break;
            }
            case Canvas.FIRE: {
                pendingKey = Canvas.FIRE;
                keyHeld = false;
                break;
            }
            case Canvas.LEFT: {
                pendingKey = Canvas.LEFT;
                keyHeld = true;
                break;
            }
        }

        if (screenState == 12) {
            if (keyCode == Canvas.KEY_NUM0) {
                pendingKey = 40000;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM1) {
                pendingKey = 40001;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM2) {
                pendingKey = 40002;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM3) {
                pendingKey = 40003;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM4) {
                pendingKey = 40004;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM5) {
                pendingKey = 40005;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM6) {
                pendingKey = 40006;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM7) {
                pendingKey = 40007;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM8) {
                pendingKey = 40008;
                keyHeld = false;
            } else if (keyCode == Canvas.KEY_NUM9) {
                pendingKey = 40009;
                keyHeld = false;
            }
        } else if (keyCode == Canvas.KEY_NUM4) {
            pendingKey = Canvas.LEFT;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM6) {
            pendingKey = Canvas.RIGHT;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM2) {
            pendingKey = Canvas.UP;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM8) {
            pendingKey = Canvas.DOWN;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM5) {
            pendingKey = Canvas.FIRE;
            keyHeld = false;
        }
    }

    public final void keyPressed(int keyCode) {
        // Every recognised press sets keyHeld true and replaces any earlier pendingKey.
        switch (getGameAction(keyCode)) {
            case Canvas.UP: {
                pendingKey = Canvas.UP;
                keyHeld = true;
                break;
            }
            case Canvas.RIGHT: {
                pendingKey = Canvas.RIGHT;
                keyHeld = true;
                break;
            }
            case Canvas.DOWN: {
                pendingKey = Canvas.DOWN;
                keyHeld = true;
                break;
            }
            case Canvas.FIRE: {
                pendingKey = Canvas.FIRE;
                keyHeld = true;
                break;
            }
            case Canvas.LEFT: {
                pendingKey = Canvas.LEFT;
                keyHeld = true;
                break;
            }
        }

        if (screenState == 12) {
            if (keyCode == Canvas.KEY_NUM0) {
                pendingKey = 40000;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM1) {
                pendingKey = 40001;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM2) {
                pendingKey = 40002;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM3) {
                pendingKey = 40003;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM4) {
                pendingKey = 40004;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM5) {
                pendingKey = 40005;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM6) {
                pendingKey = 40006;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM7) {
                pendingKey = 40007;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM8) {
                pendingKey = 40008;
                keyHeld = true;
            } else if (keyCode == Canvas.KEY_NUM9) {
                pendingKey = 40009;
                keyHeld = true;
            }
        } else if (keyCode == Canvas.KEY_NUM4) {
            pendingKey = Canvas.LEFT;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM6) {
            pendingKey = Canvas.RIGHT;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM2) {
            pendingKey = Canvas.UP;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM8) {
            pendingKey = Canvas.DOWN;
            keyHeld = true;
        } else if (keyCode == Canvas.KEY_NUM5) {
            pendingKey = Canvas.FIRE;
            keyHeld = true;
        }

        // Checked after the mappings above, so the back key or '#' always ends up as -7.
        if (keyCode == backKeyCode || keyCode == Canvas.KEY_POUND) {
            pendingKey = -7;
            keyHeld = true;
        }

        // Checked last of all, so the menu key wins even if the same code also mapped to another
        // action.
        if (keyCode == menuKeyCode) {
            pendingKey = -6;
            keyHeld = true;
        }
    }

    /**
     * Returns a dw-by-dh opaque copy of src, or null if anything throws, for example when src is
     * null. algo 0 samples the nearest pixel; any other value averages the source box under each
     * destination pixel, across each row first and then down each column.
     */
    final Image scaleImage(Image src, int dw, int dh, int algo) {
        try {
            int sw = src.getWidth();
            int sh = src.getHeight();

            // Holds one source row. getRGB refills it for every row that is read.
            int[] buf = new int[sw];

            int[] out = new int[dw * dh];

            // source steps per destination pixel, 13-bit fixed point
            int xs = (sw << 13) / dw;
            int ys = (sh << 13) / dh;

            if (algo == 0) {
                // nearest-neighbour sampling
                int outIdx = 0;
                for (int y = 0; y < dh; y++) {
                    src.getRGB(buf, 0, sw, 0, ((y * ys) >> 13), sw, 1);
                    for (int x = 0; x < dw; x++) {
                        out[outIdx++] = buf[((x * xs) >> 13)];
                    }
                }
            } else {
                // box filter: average horizontally into per-channel rows, then vertically
                byte[] r = new byte[dw * sh];
                byte[] g = new byte[r.length];
                byte[] b = new byte[r.length];
                int idx = 0;

                for (int y = 0; y < sh; y++) {
                    src.getRGB(buf, 0, sw, 0, y, sw, 1);

                    for (int x = 0; x < dw; x++) {
                        int s1 = (x * xs) >> 13;
                        int s2 = ((x + 1) * xs) >> 13;
                        // s2 is clamped to the last column. Each box includes both of its ends, so
                        // neighbouring boxes share an edge pixel: when halving 352 to 176, xs =
                        // 16384 and x = 0 averages source columns 0 to 2, a count of 3.
                        if (s2 >= sw) {
                            s2 = sw - 1;
                        }

                        int count = s2 - s1 + 1;

                        int red = 0;
                        int green = 0;
                        int blue = 0;

                        for (; s1 <= s2; s1++) {
                            int RGB = buf[s1];

                            red += ((RGB >> 16) & 0xff);
                            green += ((RGB >> 8) & 0xff);
                            blue += (RGB & 0xff);
                        }

                        // The cast keeps the low eight bits of a 0..255 average. The reads below
                        // mask with 0xff to get the unsigned value back.
                        r[idx] = (byte) (red / count);
                        g[idx] = (byte) (green / count);
                        b[idx] = (byte) (blue / count);
                        idx++;
                    }
                }

                // Second pass, column by column. outIdx steps by dw to move down a column of the
                // output.
                for (int x = 0; x < dw; x++) {
                    int y = 0;
                    int outIdx = x;

                    while (y < dh) {
                        int s1 = (y * ys) >> 13;
                        int s2 = ((y + 1) * ys) >> 13;

                        if (s2 >= sh) {
                            s2 = sh - 1;
                        }

                        int count = s2 - s1 + 1;

                        int i = x + (s1 * dw);

                        int red = 0;
                        int green = 0;
                        int blue = 0;

                        while (s1 <= s2) {
                            red += (r[i] & 0xff);
                            green += (g[i] & 0xff);
                            blue += (b[i] & 0xff);

                            s1++;
                            i += dw;
                        }

                        // No alpha bits are set. createRGBImage is called with processAlpha false,
                        // so every pixel is opaque.
                        out[outIdx] = (((red / count) << 16) | ((green / count) << 8) | (blue / count));
                        y++;
                        outIdx += dw;
                    }
                }
            }

            return Image.createRGBImage(out, dw, dh, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /* === Game World: per-frame play === */
    final void updatePlaying() {
        // One frame of play, in this order: script spawns, player input and jump motion, parallax
        // offsets, background, collisions, sprite movement and culling, sprite and player drawing,
        // shot, ground row, score. The script runs first so that sprites spawned at this tick move
        // and draw in the same frame.
        switch (levelNumber) {
            case 1:
                scriptLevel1();
                break;
            case 2:
                scriptLevel2();
                break;
            case 3:
                scriptLevel3();
                break;
            case 4:
                scriptLevel4();
                break;
            case 5:
                scriptLevel5();
                break;
            case 6:
                scriptLevel6();
                break;
            case 7:
                scriptLevel7();
                break;
            case 8:
                scriptLevel8();
                break;
            case 9:
                scriptLevel9();
                break;
            case 10:
                scriptLevel10();
                break;
            default:
                break;
        }

        // Becomes 4 only while RIGHT is held below. Every scroll-driven value, including
        // scriptTick and score, depends on it.
        scrollSpeed = 0; // default; may set below

        // The whole control block is skipped while the shot is active, so the player does not move
        // or react for the 8 frames of animation 155.
        if (spriteActive[10] == 0) {
            // Jump trace: ten rising calls move the halves 40 pixels up, the 11th switches to
            // falling, ten more move them back, and the 22nd call lands them as grounded.
            if (playerState == stateRising) {
                if (phaseTimer++ < 10) {
                    spriteY[12] -= 4;
                    spriteY[11] -= 4;
                } else {
                    playerState = stateFalling;
                    phaseTimer = 0;
                }
            } else if (playerState == stateFalling) {
                if (phaseTimer++ < 10) {
                    spriteY[12] += 4;
                    spriteY[11] += 4;
                } else {
                    phaseTimer = 0;
                    playerState = stateGrounded;
                    animStart[12] = 0;
                    animStart[11] = 20;
                }
            } else if (playerState == stateGrounded) {
                spriteY[12] = lowRowY;
                spriteY[11] = highRowY;
                frameIndex[12] = 0;
                frameIndex[11] = 0;
                animStart[12] = 60;
                animStart[11] = 65;
            }

            // RIGHT scrolls in any state, including mid-jump. A grounded player switches to the
            // running animations, which then advance freely because no branch above resets them
            // while running.
            if (keyHeld) {
                if (pendingKey == Canvas.RIGHT) {
                    scrollSpeed = 4;
                    if (playerState == stateGrounded) {
                        playerState = stateRunning;
                        frameIndex[12] = 0;
                        frameIndex[11] = 0;
                        animStart[12] = 0;
                        animStart[11] = 20;
                    }
                } else if (pendingKey == Canvas.UP && playerState == stateGrounded) {
                    frameIndex[12] = 0;
                    frameIndex[11] = 0;
                    playerState = stateRising;
                    animStart[12] = 40;
                    animStart[11] = 45;
                } else if (pendingKey == Canvas.DOWN && playerState == stateGrounded) {
                    spriteY[12] += 25;
                    spriteY[11] += 25;
                    frameIndex[12] = 0;
                    animStart[12] = 70;
                    frameIndex[11] = 0;
                    animStart[11] = 75;
                } else if (pendingKey == Canvas.FIRE && playerState == stateGrounded) {
                    frameIndex[12] = 0;
                    animStart[12] = 50;
                    frameIndex[11] = 0;
                    animStart[11] = 55;
                    spriteActive[10] = 1;
                    frameIndex[10] = 0;
                    animStart[10] = 155;
                    pendingKey = 0;
                } else if (playerState == stateRunning) {
                    playerState = stateGrounded;
                }
            } else if (playerState == stateRunning) {
                playerState = stateGrounded;
            }
        }

        // With scrollSpeed 4 the layers move 1, 2 and 4 pixels per frame, and the ground moves 5
        // further down.
        bgOffsetX += (scrollSpeed >> 2);
        midOffsetX += (scrollSpeed >> 1);
        nearOffsetX += scrollSpeed;

        drawBackgrounds();
        // Collisions are tested on positions from before this frame's movement.
        checkSpriteCollisions();
        for (int i = 0; i < spriteCount; i++) {
            // Frees any slot whose right edge has passed the left screen edge. The test is applied
            // to every slot, whatever its state.
            if (spriteX[i] < -spriteWidth[i]) {
                spriteActive[i] = 0; // off-screen left
            } else if (spriteActive[i] == 1) {
                // use generic per-sprite advance functions
                advanceX(i);
                advanceY(i);
            }
        }
        for (int i = 0; i < spriteCount; i++) {
            if (spriteActive[i] == 1) {
                drawSprite(i, spriteX[i], spriteY[i]);
            }
        }

        // The player is drawn after the world sprites so it appears on top, lower half (slot 11)
        // first.
        if (spriteActive[12] == 1) {
            drawSprite(11, spriteX[11], spriteY[11]);
            drawSprite(12, spriteX[12], spriteY[12]);
        }

        if (spriteActive[10] == 1) {
            // The shot is cleared once its animation reaches its terminator.
            if (drawSprite(10, spriteX[10], spriteY[10])) {
                spriteActive[10] = 0;
            }
        }

        if (scrollSpeed != 0) {
            groundOffsetX += scrollSpeed + 1;
        }
        // The ground row is drawn after all sprites, so it hides anything placed at or sliding
        // below groundY, such as sprites rising from pitY.
        drawForeground();
        // While running, scriptTick and score each gain 1 per frame, so running through a level
        // adds 1000 points plus 200 for each hit.
        scriptTick += scrollSpeed >> 2;
        if (scrollSpeed != 0) addScore(1);
        String scoreStr = scorePrefix + scoreText;
        graphics.setColor(0);
        graphics.drawString(scoreStr, centerX, originY + 2, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(16744512);
        graphics.drawString(scoreStr, centerX, originY + 1, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Shows "Level N" for 61 frames, because introTimer++ == 60 is true only on the 61st call. It
     * then resets the level and enters play.
     */
    final void showLevelIntro() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setFont(largeFont);
        String label = "Level " + levelNumber;

        graphics.setColor(65535);
        graphics.drawString(label, centerX, centerY - (largeFont.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);

        if (introTimer++ == 60) {
            resetLevel();
            introTimer = 0;
            // Restores the small font, which the score line relies on.
            graphics.setFont(smallFont);
            screenState = 2;
        }
    }

    /**
     * Starts a run at level 1 with a zero score. Example on hard, with speedBias 2: xDeltaTable
     * entries 1 to 5 become -3, -4, -6, -8 and -10.
     */
    final void startNewGame() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        levelNumber = 1;
        scriptTick = 0;
        stateTimer = 0;

        score = 0;
        scoreText = "00000";
        // set speed table for enemies (obstacles)
        xDeltaTable[1] = -1 - speedBias;
        xDeltaTable[2] = -2 - speedBias;
        xDeltaTable[3] = -4 - speedBias;
        xDeltaTable[4] = -6 - speedBias;
        xDeltaTable[5] = -8 - speedBias;
        // Play begins through the intro screen, which calls resetLevel.
        screenState = 50;
    }

    /**
     * Prepares a level: zeroes the scroll, script and jump state, places the player and the shot,
     * frees world slots 0 to 8, and loads the theme background for the level.
     */
    final void resetLevel() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        scriptTick = 0;
        stateTimer = 0;

        playerState = stateGrounded;

        bgOffsetX = 0;
        midOffsetX = 0;
        nearOffsetX = 0;
        groundOffsetX = 0;
        phaseTimer = 0;

        // Both player halves start 16 pixels from the left edge and only ever move vertically.
        spriteX[12] = originX + 16;
        spriteY[12] = lowRowY;
        spriteWidth[12] = spriteImages[frameMap[animStart[12]]].getWidth();
        spriteHeight[12] = spriteImages[frameMap[animStart[12]]].getHeight();
        spriteActive[12] = 1;

        frameIndex[12] = 0;
        animStart[12] = 0;
        spriteX[11] = originX + 16;
        spriteY[11] = highRowY;

        spriteWidth[11] = spriteImages[frameMap[animStart[11]]].getWidth();
        spriteHeight[11] = spriteImages[frameMap[animStart[11]]].getHeight();
        spriteActive[11] = 1;
        frameIndex[11] = 0;

        animStart[11] = 20;
        // Slot 10 is never moved by any path, so every shot appears at this fixed place in front
        // of the player.
        spriteX[10] = originX + 20 + 34;
        spriteY[10] = lowRowY + 10;
        spriteWidth[10] = spriteImages[frameMap[animStart[10]]].getWidth();
        spriteHeight[10] = spriteImages[frameMap[animStart[10]]].getHeight();
        spriteActive[10] = 0;
        frameIndex[10] = 0;

        animStart[10] = 155;
        // Clears slots 0 to 8 only. Slots 10 to 12 were set explicitly above.
        for (int i = 0; i < spriteCount; i++) {
            spriteActive[i] = 0;
            frameIndex[i] = 0;
        }

        // Themes cycle every three levels: 1, 4, 7 and 10 use theme 0 with /b1, 2, 5 and 8 use
        // theme 1 with /b2, and 3, 6 and 9 use theme 2 with /b3. Any other level number keeps the
        // current background.
        if (levelNumber != 1 && levelNumber != 4 && levelNumber != 7 && levelNumber != 10) {
            if (levelNumber != 2 && levelNumber != 5 && levelNumber != 8) {
                if (levelNumber != 3 && levelNumber != 6 && levelNumber != 9) return;
                themeIndex = 2;
                try {
                    background = Image.createImage("/b3");
                } catch (Exception e) {
                }

                scaledBackground = scaleImage(background, width, height, 1);
                return;
            }
            themeIndex = 1;
            try {
                background = Image.createImage("/b2");
            } catch (Exception e) {
            }

            scaledBackground = scaleImage(background, width, height, 1);
            return;
        }
        themeIndex = 0;

        try {
            background = Image.createImage("/b1");
        } catch (Exception e) {
        }

        scaledBackground = scaleImage(background, width, height, 1);
    }

    /* === Rendering: backgrounds & foreground tiles === */
    final void drawBackgrounds() {

        // Wraps by one screen width. Two copies one width apart then always cover the screen.
        if (bgOffsetX > tileWidth) {
            bgOffsetX -= tileWidth;
        }

        graphics.drawImage(scaledBackground, -bgOffsetX, bgY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(scaledBackground, -bgOffsetX + tileWidth, bgY, Graphics.TOP | Graphics.LEFT);

        // Example: an offset of 180 wraps to 4, and the three tiles are drawn at x -4, 172 and
        // 348.
        if (midOffsetX > tileSpan) {
            midOffsetX -= tileSpan;
        }

        // A themeIndex outside 0 to 2 draws no sky row.
        if (themeIndex == 0) {
            graphics.drawImage(skyTileA, -midOffsetX, midY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(skyTileA, -midOffsetX + tileSpan, midY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(skyTileA, -midOffsetX + tileSpan + tileSpan, midY, Graphics.TOP | Graphics.LEFT);
        } else if (themeIndex == 1) {
            graphics.drawImage(skyTileB, -midOffsetX, midY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(skyTileB, -midOffsetX + tileSpan, midY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(skyTileB, -midOffsetX + tileSpan + tileSpan, midY, Graphics.TOP | Graphics.LEFT);
        } else if (themeIndex == 2) {
            graphics.drawImage(skyTileC, -midOffsetX, midY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(skyTileC, -midOffsetX + tileSpan, midY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(skyTileC, -midOffsetX + tileSpan + tileSpan, midY, Graphics.TOP | Graphics.LEFT);
        }

        if (nearOffsetX > tileSpan) {
            nearOffsetX -= tileSpan;
        }

        graphics.drawImage(hillTile, -nearOffsetX, nearY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hillTile, -nearOffsetX + tileSpan, nearY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hillTile, -nearOffsetX + tileSpan + tileSpan, nearY, Graphics.TOP | Graphics.LEFT);
    }

    final void drawForeground() {
        // The ground uses the same 176-pixel wrap as the hill row, but with its own offset.
        if (groundOffsetX > tileSpan) {
            groundOffsetX -= tileSpan;
        }

        graphics.drawImage(groundTile, -groundOffsetX, groundY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(groundTile, -groundOffsetX + tileSpan, groundY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(groundTile, -groundOffsetX + tileSpan + tileSpan, groundY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the current frame of a slot's animation and advances it. When the next frameMap entry
     * is -1, the counter returns to 0 and true is returned, marking one full cycle; for example
     * the run at 155 covers entries 155 to 162, so every eighth call returns true.
     */
    final boolean drawSprite(int spriteIndex, int posX, int posY) {
        int frameIdx = animStart[spriteIndex] + frameIndex[spriteIndex];
        graphics.drawImage(spriteImages[frameMap[frameIdx]], posX, posY, Graphics.TOP | Graphics.LEFT);
        frameIndex[spriteIndex]++;
        if (frameMap[frameIdx + 1] == -1) {
            frameIndex[spriteIndex] = 0;
            return true;
        }
        return false;
    }

    /**
     * Restarts slot index with the animation at animIndex, the given position and the path preset
     * at motionOffset. Width and height come from the first frame's image, and both path positions
     * start at 0. Reusing an active slot simply replaces it.
     */
    final void spawnSprite(int index, int animIndex, int startX, int startY, int motionOffset) {
        animStart[index] = animIndex;
        spriteWidth[index] = spriteImages[frameMap[animStart[index]]].getWidth();
        spriteHeight[index] = spriteImages[frameMap[animStart[index]]].getHeight();
        spriteX[index] = startX;
        spriteY[index] = startY;
        frameIndex[index] = 0;
        pathXPos[index] = 0;
        pathYPos[index] = 0;
        pathXStart[index] = motionData[motionOffset];

        pathXEnd[index] = motionData[motionOffset + 1];
        pathYStart[index] = motionData[motionOffset + 2];
        pathYEnd[index] = motionData[motionOffset + 3];
        pathXStep[index] = motionData[motionOffset + 4];
        pathYStep[index] = motionData[motionOffset + 5];
        spriteActive[index] = 1;
    }

    /**
     * Loads /s0 upward. A missing image leaves a null entry, which any frame that uses it would
     * dereference. All slot arrays are then allocated with maxSprites entries.
     */
    final void loadSprites(int maxSprites, int imageCount) {
        spriteImages = new Image[imageCount];
        for (int i = 0; i < imageCount; i++) {
            try {
                spriteImages[i] = Image.createImage("/s" + i);
            } catch (Exception e) {
            }
        }

        spriteX = new int[maxSprites];
        spriteY = new int[maxSprites];
        spriteWidth = new int[maxSprites];
        spriteHeight = new int[maxSprites];
        spriteActive = new int[maxSprites];
        frameIndex = new int[maxSprites];
        pathXStart = new int[maxSprites];
        pathYStart = new int[maxSprites];
        pathXEnd = new int[maxSprites];

        pathYEnd = new int[maxSprites];
        pathXStep = new int[maxSprites];
        pathYStep = new int[maxSprites];
        pathXPos = new int[maxSprites];
        pathYPos = new int[maxSprites];

        for (int i = 0; i < maxSprites; i++) {
            spriteActive[i] = 0;
        }
    }

    /* === Collisions === */
    final void checkSpriteCollisions() {
        // Only slots 3 and 4 can be shot, each hit worth 200 points. An active slot from 3 to 9
        // touching either player half starts the death sequence. Slots 0 to 2 never collide.
        if (collides(10, 3)) { // shot hits the enemy in slot 3
            spriteActive[3] = 0;
            addScore(200);
        }
        if (collides(10, 4)) { // shot hits the enemy in slot 4
            spriteActive[4] = 0;
            addScore(200);
        }

        // Both halves get state 2 and their death animations, 115 and 135. updateState then sees
        // slot 12 at 2 and stops calling updatePlaying.
        for (int i = 3; i < 10; i++) {
            if (collides(12, i) || collides(11, i)) { // either player sprite hit
                spriteActive[12] = 2;
                frameIndex[12] = 0;
                animStart[12] = 115;
                spriteActive[11] = 2;

                frameIndex[11] = 0;
                animStart[11] = 135;
            }
        }
    }

    final boolean collides(int index1, int index2) {
        // Both slots must be active. Each box is shrunk by 4 pixels on every side: a sprite at x
        // 10 that is 20 wide spans 14 to 26. Touching edges count as a hit.
        if (spriteActive[index1] == 1 && spriteActive[index2] == 1) {
            int left1 = spriteX[index1];
            int top1 = spriteY[index1];
            int right1 = spriteX[index1] + spriteWidth[index1] - 4;
            int bottom1 = spriteY[index1] + spriteHeight[index1] - 4;
            int left2 = spriteX[index2];
            int top2 = spriteY[index2];
            int right2 = spriteX[index2] + spriteWidth[index2] - 4;
            int bottom2 = spriteY[index2] + spriteHeight[index2] - 4;

            left1 += 4;
            top1 += 4;
            left2 += 4;
            top2 += 4;

            if (right2 < left1) return false;
            if (left2 > right1) return false;
            if (bottom2 < top1) return false;
            if (top2 > bottom1) return false;

            return true;
        }
        return false;
    }

    /**
     * Pads to five digits: 42 becomes "00042". Scores of 10000 and above are shown unpadded.
     */
    final void addScore(int amount) {
        score += amount;
        if (score < 10) {
            scoreText = "0000" + score;
        } else if (score >= 10 && score < 100) {
            scoreText = "000" + score;
        } else if (score >= 100 && score < 1000) {
            scoreText = "00" + score;
        } else if (score >= 1000 && score < 10000) {
            scoreText = "0" + score;
        } else {
            scoreText = "" + score;
        }
    }

    /* === Motion tables === */
    final void initPathTables() {
        // Index ranges: 0 means no movement, 1 to 5 move left at increasing speeds, 10 to 29 move
        // 4 up then 4 down, 30 to 69 move 2 up then 2 down, 70 to 109 hold still, 110 to 149 move
        // up 1, and 150 to 189 move down 1.
        xDeltaTable = new int[200];
        yDeltaTable = new int[200];
        xDeltaTable[0] = 0;
        yDeltaTable[0] = 0;
        xDeltaTable[1] = -1;
        yDeltaTable[1] = 0;
        xDeltaTable[2] = -2;
        yDeltaTable[2] = 0;
        xDeltaTable[3] = -4;
        yDeltaTable[3] = 0;
        xDeltaTable[4] = -6;
        yDeltaTable[4] = 0;
        xDeltaTable[5] = -8;
        yDeltaTable[5] = 0;
        for (int i = 10; i < 20; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = -4;
        }
        for (int i = 20; i < 30; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = 4;
        }
        for (int i = 30; i < 50; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = -2;
        }
        for (int i = 50; i < 70; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = 2;
        }
        for (int i = 70; i < 110; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = 0;
        }
        for (int i = 110; i < 150; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = -1;
        }
        for (int i = 150; i < 190; ++i) {
            xDeltaTable[i] = 0;
            yDeltaTable[i] = 1;
        }
    }


    // moves sprite index horizontally and returns true if it reached its motion end
    final boolean advanceX(int index) {
        // Moves by the table entry minus scrollSpeed, so world sprites slide left while the player
        // runs. Preset 0 trace: the index stays at 10 with step 0 and the delta is 0, so x changes
        // only by -scrollSpeed. The cursor resets when index + 1 reaches pathXEnd.
        int pathIdx = pathXStart[index] + pathXPos[index];

        spriteX[index] += xDeltaTable[pathIdx] - scrollSpeed;
        pathXPos[index] += pathXStep[index];

        if ((pathIdx + 1) >= pathXEnd[index]) {
            pathXPos[index] = 0;
            return true;
        }
        return false;
    }

    // moves sprite index vertically and returns true if it reached its motion end
    final boolean advanceY(int index) {
        // Preset 48 trace: y steps through indexes 70 to 189, holding for 40 frames, rising 40
        // pixels over 40 frames and sinking back over 40, then the cursor resets and the 120-frame
        // cycle repeats.
        int pathIdx = pathYStart[index] + pathYPos[index];

        spriteY[index] += yDeltaTable[pathIdx];
        pathYPos[index] += pathYStep[index];

        if ((pathIdx + 1) >= pathYEnd[index]) {
            pathYPos[index] = 0;
            return true;
        }
        return false;
    }

    /* === Level scripts === */

    final void scriptLevel1() {
        // Level 1 spawn schedule, keyed on exact scriptTick values. While the player stands still,
        // scriptTick does not change, so the case for the current tick runs again each frame and
        // holds those slots at their spawn positions. At 1000 the next level's intro is shown.
        if (scriptTick < 1000) { // level 1 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    // Animation 80 (image 15) with preset 6 has no own motion, so these slots only
                    // slide with the scrolling. The first is placed 100 pixels in, already on
                    // screen.
                    spawnSprite(0, 80, 100, obstacleRowY, 6);
                    spawnSprite(1, 80, width + 60, obstacleRowY, 6);
                    // Preset 18 uses xDeltaTable[2], for example -3 on medium. Slot 3 is one of
                    // the two shootable slots.
                    spawnSprite(3, 105, width + 60, trunkY, 18);
                    break;
                case 50:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    // Preset 48 at pitY: the sprite waits behind the ground row, then rises 40
                    // pixels into view and sinks back.
                    spawnSprite(7, 95, width + 100, pitY, 48);
                    break;
                case 100:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    break;
                case 150:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 90, width, barY, 18);
                    spawnSprite(2, 80, width + 60, obstacleRowY, 6);
                    break;
                case 200:
                    spawnSprite(0, 80, width + 30, obstacleRowY, 6);
                    spawnSprite(6, 95, width, pitY, 48);
                    break;
                case 250:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    // Preset 24 uses xDeltaTable[3], -4 minus speedBias per frame before
                    // scrolling.
                    spawnSprite(7, 85, width, spearY, 24);
                    break;
                case 300:
                    spawnSprite(2, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(4, 85, width, lowRowY, 24);
                    break;
                case 350:
                    spawnSprite(0, 80, width + 10, obstacleRowY, 6);
                    spawnSprite(3, 105, width, trunkY, 18);
                    break;
                case 400:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 85, width, lowRowY, 24);
                    break;
                case 450:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 90, width, barY, 18);
                    break;
                case 500:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 95, width, pitY, 48);
                    break;
                case 550:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 90, width, barY, 18);
                    spawnSprite(2, 80, width + 60, obstacleRowY, 6);
                    break;
                case 600:
                    spawnSprite(0, 80, width + 30, obstacleRowY, 6);
                    spawnSprite(6, 90, width, barY, 18);
                    break;
                case 650:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 85, width, lowRowY, 24);
                    break;
                case 700:
                    spawnSprite(2, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(5, 85, width, spearY, 24);
                    break;
                case 750:
                    spawnSprite(0, 80, width + 10, obstacleRowY, 6);
                    spawnSprite(4, 85, width, lowRowY, 24);
                    break;
                case 800:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(3, 105, width, trunkY, 18);
                    break;
                case 850:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 90, width, barY, 18);
                    break;
                case 900:
                    spawnSprite(0, 80, width + 30, obstacleRowY, 6);
                    spawnSprite(6, 90, width, barY, 18);
                    break;
                case 950:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 85, width, lowRowY, 24);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel2() {
        // Level 2 uses the flying-eye animation 180 on flyEyeHighY for slots 0 to 2, with spawn
        // ticks on the same 50-tick grid.
        if (scriptTick < 1000) { // level 2 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 180, 70, flyEyeHighY, 6);
                    spawnSprite(1, 180, width + 50, flyEyeHighY, 6);
                    spawnSprite(3, 165, width + 20, flyingY, 18);
                    break;
                case 50:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 185, width, lowRowY, 18);
                    // Preset 0 at floorRowY: the sprite starts just below the screen and bobs 40
                    // pixels up and back every 20 frames.
                    spawnSprite(6, 100, width + 40, floorRowY, 0);
                    break;
                case 100:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 175, width, spearY, 24);
                    break;
                case 150:
                    spawnSprite(1, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(4, 165, width, flyingY, 18);
                    break;
                case 200:
                    spawnSprite(2, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(5, 185, width, spikeY, 24);
                    break;
                case 250:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    // Preset 42 rises 2 pixels per frame for 20 frames and returns, so from
                    // floorRowY it reaches 40 pixels into view.
                    spawnSprite(6, 100, width, floorRowY, 42);
                    break;
                case 300:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 185, width, lowRowY, 24);
                    break;
                case 350:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(4, 100, width + 40, floorRowY, 42);
                    break;
                case 400:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(6, 175, width, spearY, 24);
                    break;
                case 450:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 165, width, flyingY, 18);
                    break;
                case 500:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 175, width, spearY, 24);
                    break;
                case 550:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(4, 165, width, flyingY, 18);
                    break;
                case 600:
                    spawnSprite(1, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(6, 185, width, spikeY, 24);
                    break;
                case 650:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 185, width, lowRowY, 24);
                    break;
                case 700:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(6, 100, width, floorRowY, 42);
                    break;
                case 750:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 100, width + 40, floorRowY, 42);
                    break;
                case 800:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(4, 175, width, spearY, 24);
                    break;
                case 850:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 165, width, flyingY, 18);
                    break;
                case 900:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(6, 175, width, spearY, 24);
                    break;
                case 950:
                    spawnSprite(2, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(3, 165, width, flyingY, 18);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel3() {
        // Level 3 puts animation 195 on flyEyeLowY for slots 0 to 2 and introduces animation 200
        // at zombieY, which starts 8 pixels below the screen.
        if (scriptTick < 1000) { // level 3 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 195, 50, flyEyeLowY, 6);
                    // Spawned 90 pixels in, so it rises into view near the player right at the
                    // start of the level.
                    spawnSprite(5, 200, 90, zombieY, 42);
                    break;
                case 50:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(6, 95, width + 100, pitY, 48);
                    break;
                case 100:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    break;
                case 150:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(5, 90, width, barY, 24);
                    break;
                case 200:
                    spawnSprite(1, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(6, 200, width, zombieY, 0);
                    break;
                case 250:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 185, width, spikeY, 24);
                    break;
                case 300:
                    spawnSprite(0, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(5, 85, width, lowRowY, 24);
                    break;
                case 350:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(4, 105, width, trunkY, 18);
                    break;
                case 400:
                    spawnSprite(2, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(3, 105, width, trunkY, 24);
                    break;
                case 450:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(6, 185, width, spikeY, 24);
                    break;
                case 500:
                    spawnSprite(5, 200, 90, zombieY, 42);
                    break;
                case 550:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(4, 95, width + 100, pitY, 48);
                    break;
                case 600:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    break;
                case 650:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 90, width, barY, 24);
                    break;
                case 700:
                    spawnSprite(2, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(6, 200, width, zombieY, 0);
                    break;
                case 750:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(5, 105, width, trunkY, 18);
                    break;
                case 800:
                    spawnSprite(1, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(4, 85, width, lowRowY, 24);
                    break;
                case 850:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(3, 105, width, trunkY, 18);
                    break;
                case 900:
                    spawnSprite(0, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(7, 85, width, lowRowY, 24);
                    break;
                case 950:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(6, 185, width, spikeY, 24);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel4() {
        // Level 4 repeats level 1's obstacle art with more hazards spawned in the same tick, such
        // as the four spawns at tick 50.
        if (scriptTick < 1000) { // level 4 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 80, 40, obstacleRowY, 6);
                    spawnSprite(3, 105, width, trunkY, 18);
                    break;
                case 50:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 90, width, barY, 18);
                    spawnSprite(6, 95, width + 40, floorRowY, 0);
                    // Preset 42 from pitY starts hidden behind the ground row and peaks 40 pixels
                    // higher over 20 frames.
                    spawnSprite(7, 95, width + 100, pitY, 42);
                    break;
                case 100:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    break;
                case 150:
                    spawnSprite(0, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(4, 105, width, trunkY, 24);
                    break;
                case 200:
                    spawnSprite(1, 80, width + 30, obstacleRowY, 6);
                    spawnSprite(5, 95, width, pitY, 42);
                    break;
                case 250:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 85, width, spearY, 24);
                    break;
                case 300:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 85, width, lowRowY, 24);
                    break;
                case 350:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(4, 105, width + 20, trunkY, 18);
                    break;
                case 400:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 85, width, spearY, 24);
                    break;
                case 450:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 85, width, spearY, 24);
                    break;
                case 500:
                    spawnSprite(3, 105, width, trunkY, 18);
                    break;
                case 550:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 90, width, barY, 18);
                    spawnSprite(6, 95, width + 40, pitY, 42);
                    spawnSprite(7, 95, width + 100, floorRowY, 0);
                    break;
                case 600:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    break;
                case 650:
                    spawnSprite(1, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(4, 105, width, trunkY, 24);
                    spawnSprite(2, 80, width + 70, obstacleRowY, 6);
                    break;
                case 700:
                    spawnSprite(0, 80, width + 30, obstacleRowY, 6);
                    spawnSprite(5, 95, width, pitY, 42);
                    break;
                case 750:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 85, width, spearY, 24);
                    break;
                case 800:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 85, width, spearY, 24);
                    break;
                case 850:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(4, 105, width + 20, trunkY, 18);
                    break;
                case 900:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 85, width, lowRowY, 24);
                    break;
                case 950:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 85, width, lowRowY, 24);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel5() {
        // Level 5 fills several slots at once with rising sprites at floorRowY, some at fixed
        // on-screen x positions.
        if (scriptTick < 1000) { // level 5 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(1, 180, 70, flyEyeHighY, 6);
                    spawnSprite(2, 180, width + 50, flyEyeHighY, 6);
                    // Spawned at x 100 and 180 rather than past the right edge, so these rise in
                    // view while the level starts.
                    spawnSprite(5, 100, 100, floorRowY, 0);
                    spawnSprite(6, 100, 180, floorRowY, 42);
                    break;
                case 50:
                    spawnSprite(0, 180, width + 20, flyEyeHighY, 6);
                    spawnSprite(7, 100, width, floorRowY, 0);
                    spawnSprite(8, 100, width + 80, floorRowY, 0);
                    break;
                case 100:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 185, width, lowRowY, 24);
                    break;
                case 150:
                    spawnSprite(2, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(4, 165, width, flyingY, 18);
                    break;
                case 200:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(3, 165, width, flyingY, 24);
                    break;
                case 250:
                    spawnSprite(1, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(6, 100, width, floorRowY, 42);
                    break;
                case 300:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 185, width, lowRowY, 30);
                    break;
                case 350:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 100, width + 40, pitY, 42);
                    break;
                case 400:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(6, 175, width, spearY, 24);
                    spawnSprite(7, 100, width + 40, floorRowY, 0);
                    break;
                case 450:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(4, 165, width, flyingY, 24);
                    break;
                case 500:
                    spawnSprite(1, 180, width + 50, flyEyeHighY, 6);
                    spawnSprite(5, 100, 100, floorRowY, 0);
                    spawnSprite(6, 100, 180, floorRowY, 42);
                    break;
                case 550:
                    spawnSprite(2, 180, width + 20, flyEyeHighY, 6);
                    spawnSprite(7, 100, width, floorRowY, 0);
                    spawnSprite(8, 100, width + 80, floorRowY, 0);
                    break;
                case 600:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 185, width, lowRowY, 18);
                    break;
                case 650:
                    spawnSprite(1, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(4, 185, width, lowRowY, 24);
                    break;
                case 700:
                    spawnSprite(2, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(3, 165, width, flyingY, 24);
                    break;
                case 750:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(6, 100, width, floorRowY, 42);
                    break;
                case 800:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 185, width, lowRowY, 30);
                    break;
                case 850:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 100, width + 40, pitY, 42);
                    break;
                case 900:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(6, 175, width, spearY, 24);
                    spawnSprite(7, 100, width + 40, floorRowY, 0);
                    break;
                case 950:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(4, 185, width, lowRowY, 24);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel6() {
        // Level 6 mixes zombies, spikes and bars on theme 2, reusing some slots within a few
        // ticks.
        if (scriptTick < 1000) { // level 6 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 195, 50, flyEyeLowY, 6);
                    spawnSprite(5, 90, width, barY, 24);
                    break;
                case 50:
                    spawnSprite(1, 195, width + 30, flyEyeLowY, 6);
                    spawnSprite(6, 95, width, pitY, 42);
                    break;
                case 100:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    break;
                case 150:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(5, 200, 90, zombieY, 42);
                    spawnSprite(6, 90, width, barY, 24);
                    break;
                case 200:
                    spawnSprite(1, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(7, 200, width, zombieY, 42);
                    spawnSprite(4, 200, width + 70, zombieY, 0);
                    break;
                case 250:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    // Slot 4, spawned at tick 200, is replaced here if it is still active.
                    spawnSprite(4, 185, width + 10, spikeY, 24);
                    break;
                case 300:
                    spawnSprite(0, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(5, 85, width, lowRowY, 24);
                    break;
                case 350:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(4, 85, width, lowRowY, 24);
                    spawnSprite(6, 85, width + 70, lowRowY, 24);
                    break;
                case 400:
                    spawnSprite(2, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(3, 105, width, trunkY, 24);
                    spawnSprite(4, 200, width + 50, zombieY, 0);
                    break;
                case 450:
                    spawnSprite(7, 185, width, spikeY, 30);
                    break;
                case 500:
                    spawnSprite(5, 90, width, barY, 24);
                    break;
                case 550:
                    spawnSprite(1, 195, width + 30, flyEyeLowY, 6);
                    spawnSprite(6, 95, width, pitY, 42);
                    break;
                case 600:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    break;
                case 650:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 90, width, barY, 24);
                    break;
                case 700:
                    spawnSprite(1, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(6, 200, width, zombieY, 42);
                    spawnSprite(4, 200, width + 70, zombieY, 0);
                    break;
                case 750:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 185, width + 10, spikeY, 24);
                    spawnSprite(8, 185, width + 40, spikeY, 24);
                    break;
                case 800:
                    spawnSprite(0, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(5, 85, width, lowRowY, 24);
                    break;
                case 850:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(3, 105, width, trunkY, 24);
                    spawnSprite(4, 200, width + 50, zombieY, 0);
                    break;
                case 900:
                    spawnSprite(2, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(8, 85, width, lowRowY, 24);
                    spawnSprite(6, 85, width + 70, lowRowY, 24);
                    break;
                case 950:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 185, width, spikeY, 30);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel7() {
        // Level 7 puts shootable obstacles in slots 3 and 4 more often, including bars at barY.
        if (scriptTick < 1000) { // level 7 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 80, 40, obstacleRowY, 6);
                    spawnSprite(5, 95, 100, pitY, 42);
                    spawnSprite(6, 90, width, barY, 24);
                    break;
                case 50:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(3, 90, width, barY, 24);
                    spawnSprite(4, 95, width + 40, floorRowY, 0);
                    spawnSprite(7, 95, width + 100, pitY, 42);
                    break;
                case 100:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(8, 105, width, trunkY, 24);
                    break;
                case 150:
                    spawnSprite(0, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(4, 105, width, trunkY, 30);
                    spawnSprite(1, 80, width + 70, obstacleRowY, 6);
                    break;
                case 200:
                    spawnSprite(2, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(5, 95, width, pitY, 42);
                    spawnSprite(6, 90, width, barY, 24);
                    break;
                case 250:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 85, width, spearY, 30);
                    break;
                case 300:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 85, width, spearY, 30);
                    break;
                case 350:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(4, 105, width + 30, trunkY, 24);
                    break;
                case 400:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(3, 85, width, spearY, 24);
                    spawnSprite(5, 105, width + 90, trunkY, 24);
                    break;
                case 450:
                    spawnSprite(7, 85, width, spearY, 30);
                    break;
                case 500:
                    spawnSprite(0, 80, 40, obstacleRowY, 6);
                    spawnSprite(6, 90, width, barY, 24);
                    break;
                case 550:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(3, 90, width, barY, 24);
                    break;
                case 600:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 95, width + 100, pitY, 42);
                    break;
                case 650:
                    spawnSprite(0, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(4, 105, width, trunkY, 30);
                    spawnSprite(2, 80, width + 70, obstacleRowY, 6);
                    break;
                case 700:
                    spawnSprite(1, 80, width + 20, obstacleRowY, 6);
                    spawnSprite(5, 95, width, pitY, 42);
                    spawnSprite(7, 85, width, spearY, 30);
                    break;
                case 750:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 90, width, barY, 24);
                    break;
                case 800:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(5, 85, width, spearY, 30);
                    break;
                case 850:
                    spawnSprite(1, 80, width, obstacleRowY, 6);
                    spawnSprite(4, 105, width + 30, trunkY, 24);
                    break;
                case 900:
                    spawnSprite(2, 80, width, obstacleRowY, 6);
                    spawnSprite(6, 85, width, spearY, 30);
                    spawnSprite(3, 105, width + 90, trunkY, 24);
                    break;
                case 950:
                    spawnSprite(0, 80, width, obstacleRowY, 6);
                    spawnSprite(7, 85, width, spearY, 24);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel8() {
        // Level 8 places pairs of flying sprites 70 pixels apart in the same tick, alongside
        // rising floor sprites.
        if (scriptTick < 1000) { // level 8 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 180, 76, flyEyeHighY, 6);
                    spawnSprite(5, 185, width, lowRowY, 30);
                    spawnSprite(6, 100, width + 40, floorRowY, 42);
                    break;
                case 50:
                    spawnSprite(1, 180, width + 50, flyEyeHighY, 6);
                    spawnSprite(3, 165, width + 20, flyingY, 24);
                    break;
                case 100:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 175, width, spearY, 30);
                    break;
                case 150:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(4, 165, width, flyingY, 24);
                    break;
                case 200:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 165, width, flyingY, 24);
                    spawnSprite(4, 165, width + 70, flyingY, 24);
                    break;
                case 250:
                    spawnSprite(2, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(6, 100, width, floorRowY, 42);
                    spawnSprite(3, 165, width + 40, flyingY, 24);
                    break;
                case 300:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 185, width, lowRowY, 30);
                    spawnSprite(8, 100, width + 30, floorRowY, 42);
                    break;
                case 350:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 100, width + 10, floorRowY, 42);
                    spawnSprite(6, 100, width + 80, floorRowY, 0);
                    break;
                case 400:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(8, 100, width + 20, floorRowY, 0);
                    spawnSprite(7, 175, width, lowRowY, 24);
                    break;
                case 450:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(3, 165, width, flyingY, 30);
                    spawnSprite(4, 165, width + 70, flyingY, 30);
                    break;
                case 500:
                    spawnSprite(5, 185, width, lowRowY, 30);
                    spawnSprite(6, 100, width + 40, floorRowY, 42);
                    break;
                case 550:
                    spawnSprite(1, 180, width + 50, flyEyeHighY, 6);
                    spawnSprite(7, 175, width, spearY, 30);
                    break;
                case 600:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(3, 165, width + 20, flyingY, 24);
                    break;
                case 650:
                    spawnSprite(0, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(4, 165, width, flyingY, 24);
                    break;
                case 700:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(3, 165, width, flyingY, 24);
                    spawnSprite(7, 165, width + 70, flyingY, 24);
                    break;
                case 750:
                    spawnSprite(2, 180, width + 30, flyEyeHighY, 6);
                    spawnSprite(6, 100, width, floorRowY, 42);
                    spawnSprite(8, 165, width + 40, flyingY, 24);
                    break;
                case 800:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 185, width, lowRowY, 30);
                    spawnSprite(6, 100, width + 30, floorRowY, 42);
                    break;
                case 850:
                    spawnSprite(1, 180, width, flyEyeHighY, 6);
                    spawnSprite(7, 165, width, flyingY, 30);
                    spawnSprite(4, 165, width + 70, flyingY, 30);
                    break;
                case 900:
                    spawnSprite(2, 180, width, flyEyeHighY, 6);
                    spawnSprite(3, 100, width + 20, floorRowY, 0);
                    spawnSprite(8, 175, width, lowRowY, 24);
                    break;
                case 950:
                    spawnSprite(0, 180, width, flyEyeHighY, 6);
                    spawnSprite(5, 100, width + 10, floorRowY, 42);
                    spawnSprite(6, 100, width + 80, floorRowY, 0);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel9() {
        // Level 9 spawns hazards in pairs, most of them on the fast presets 24 to 36.
        if (scriptTick < 1000) { // level 9 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(0, 195, 10, flyEyeLowY, 6);
                    spawnSprite(5, 90, width, barY, 24);
                    spawnSprite(6, 90, width + 40, barY, 24);
                    break;
                case 50:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 105, width, trunkY, 24);
                    spawnSprite(8, 105, width + 70, trunkY, 24);
                    break;
                case 100:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(3, 185, width, spikeY, 18);
                    spawnSprite(4, 185, width + 30, spikeY, 18);
                    break;
                case 150:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(5, 200, width + 10, zombieY, 42);
                    spawnSprite(6, 185, width + 30, spikeY, 24);
                    break;
                case 200:
                    spawnSprite(1, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(7, 105, width, trunkY, 30);
                    spawnSprite(8, 105, width + 70, trunkY, 30);
                    break;
                case 250:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(3, 185, width + 110, spikeY, 24);
                    spawnSprite(4, 85, width, lowRowY, 24);
                    break;
                case 300:
                    spawnSprite(0, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(6, 95, width, pitY, 0);
                    spawnSprite(5, 95, width + 60, pitY, 42);
                    break;
                case 350:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 85, width, lowRowY, 24);
                    spawnSprite(8, 105, width + 110, trunkY, 24);
                    break;
                case 400:
                    spawnSprite(2, 195, width + 20, flyEyeLowY, 6);
                    // Preset 36 uses xDeltaTable[5], the fastest entry: -8 minus speedBias per
                    // frame.
                    spawnSprite(3, 85, width, lowRowY, 36);
                    spawnSprite(4, 95, width, pitY, 0);
                    break;
                case 450:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(6, 200, width, zombieY, 42);
                    spawnSprite(5, 200, width + 60, zombieY, 0);
                    break;
                case 500:
                    spawnSprite(1, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(7, 90, width, barY, 24);
                    spawnSprite(8, 90, width + 40, barY, 24);
                    break;
                case 550:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(3, 185, width, spikeY, 18);
                    spawnSprite(4, 185, width + 30, spikeY, 18);
                    break;
                case 600:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(6, 105, width, trunkY, 24);
                    spawnSprite(5, 105, width + 70, trunkY, 24);
                    break;
                case 650:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(7, 185, width + 110, spikeY, 24);
                    spawnSprite(8, 85, width, lowRowY, 24);
                    break;
                case 700:
                    spawnSprite(2, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(3, 105, width, trunkY, 30);
                    spawnSprite(4, 105, width + 70, trunkY, 30);
                    break;
                case 750:
                    spawnSprite(0, 195, width, flyEyeLowY, 6);
                    spawnSprite(5, 200, width + 10, zombieY, 42);
                    spawnSprite(6, 185, width + 30, spikeY, 24);
                    break;
                case 800:
                    spawnSprite(1, 195, width + 10, flyEyeLowY, 6);
                    spawnSprite(6, 85, width, lowRowY, 24);
                    spawnSprite(7, 105, width + 110, trunkY, 24);
                    break;
                case 850:
                    spawnSprite(2, 195, width, flyEyeLowY, 6);
                    spawnSprite(3, 95, width, pitY, 0);
                    spawnSprite(4, 95, width + 60, pitY, 42);
                    break;
                case 900:
                    spawnSprite(0, 195, width + 20, flyEyeLowY, 6);
                    spawnSprite(5, 85, width, lowRowY, 36);
                    spawnSprite(8, 95, width, pitY, 0);
                    break;
                case 950:
                    spawnSprite(1, 195, width, flyEyeLowY, 6);
                    spawnSprite(6, 200, width, zombieY, 42);
                    spawnSprite(7, 200, width + 60, zombieY, 0);
                    break;
            }
        } else {
            levelNumber++;
            screenState = 50;
        }
    }

    final void scriptLevel10() {
        // Level 10 leaves slots 0 to 2 empty, so every spawn is a hazard that can collide.
        if (scriptTick < 1000) { // level 10 = 1000 ticks
            switch (scriptTick) {
                case 0:
                    spawnSprite(3, 165, width, flyingY, 24);
                    spawnSprite(4, 165, width + 80, flyingY, 24);
                    spawnSprite(5, 100, 80, floorRowY, 42);
                    break;
                case 50:
                    spawnSprite(6, 105, width, trunkY, 24);
                    spawnSprite(7, 105, width + 80, trunkY, 24);
                    spawnSprite(8, 95, width + 40, floorRowY, 42);
                    break;
                case 100:
                    spawnSprite(3, 100, width, floorRowY, 42);
                    spawnSprite(4, 175, width, spearY, 36);
                    break;
                case 150:
                    spawnSprite(5, 165, width, flyingY, 36);
                    spawnSprite(6, 165, width + 80, flyingY, 36);
                    break;
                case 200:
                    spawnSprite(7, 105, width, trunkY, 30);
                    spawnSprite(8, 175, width + 70, floorRowY, 30);
                    break;
                case 250:
                    spawnSprite(3, 100, width, floorRowY, 42);
                    spawnSprite(4, 165, width + 40, flyingY, 36);
                    break;
                case 300:
                    spawnSprite(5, 185, width, lowRowY, 36);
                    spawnSprite(6, 100, width + 30, floorRowY, 42);
                    break;
                case 350:
                    spawnSprite(7, 100, width + 10, floorRowY, 42);
                    spawnSprite(8, 100, width + 80, floorRowY, 0);
                    break;
                case 400:
                    spawnSprite(3, 100, width + 20, floorRowY, 0);
                    spawnSprite(4, 175, width, spearY, 36);
                    break;
                case 450:
                    spawnSprite(5, 165, width, flyingY, 36);
                    spawnSprite(6, 165, width + 70, flyingY, 36);
                    break;
                case 500:
                    spawnSprite(7, 165, width, flyingY, 24);
                    spawnSprite(8, 165, width + 80, flyingY, 24);
                    spawnSprite(3, 100, 80, floorRowY, 42);
                    break;
                case 550:
                    spawnSprite(4, 105, width, trunkY, 24);
                    spawnSprite(5, 105, width + 80, trunkY, 24);
                    spawnSprite(6, 95, width + 40, floorRowY, 42);
                    break;
                case 600:
                    spawnSprite(7, 100, width, floorRowY, 42);
                    spawnSprite(8, 165, width + 40, flyingY, 36);
                    break;
                case 650:
                    spawnSprite(3, 105, width, trunkY, 30);
                    spawnSprite(4, 175, width + 70, floorRowY, 30);
                    break;
                case 700:
                    spawnSprite(5, 165, width, flyingY, 36);
                    spawnSprite(6, 165, width + 80, flyingY, 36);
                    break;
                case 750:
                    spawnSprite(7, 100, width, floorRowY, 42);
                    spawnSprite(8, 175, width, spearY, 36);
                    break;
                case 800:
                    spawnSprite(3, 185, width, lowRowY, 36);
                    spawnSprite(4, 100, width + 30, floorRowY, 42);
                    break;
                case 850:
                    spawnSprite(5, 100, width + 20, floorRowY, 0);
                    spawnSprite(6, 175, width, spearY, 36);
                    break;
                case 900:
                    spawnSprite(7, 100, width + 10, floorRowY, 42);
                    spawnSprite(8, 100, width + 80, floorRowY, 0);
                    break;
                case 950:
                    spawnSprite(3, 165, width, flyingY, 36);
                    spawnSprite(4, 165, width + 70, flyingY, 36);
                    break;
            }
        } else {
            // Clears the key so the congratulations screen does not act on a leftover press, then
            // shows it.
            pendingKey = 0;
            screenState = 7;
        }
    }

    /* === Small screens: registration / download === */
    final void showRegistrationSteps() {
        // Lists step 1 and step 2. UP and DOWN move between them, but stepSelection cannot pass
        // MonsterLand.regStep, so step 2 becomes reachable only after step 1 has set regStep to 1.
        if (keyHeld) {
            if (pendingKey == Canvas.UP) {
                pendingKey = 0;
                if (stepSelection > 0) {
                    stepSelection--;
                }
            } else if (pendingKey == Canvas.DOWN) {
                pendingKey = 0;
                if (stepSelection < MonsterLand.regStep) {
                    stepSelection++;
                }
            }
        }

        // Row i gets red and green min(i, 255) and blue min(200 + i / 4, 255); for example row 100
        // is (100, 100, 225). Each fill starts at row i and later rows paint over the overlap. Row
        // 0's fill has height 0, so the black line drawn first remains there.
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, 1);
        for (int i = 0; i < height; i++) {
            int red = i;
            if (i > 255) red = 255;
            int blue = 200 + (i >> 2);
            if (blue > 255) blue = 255;
            graphics.setColor(red, red, blue);
            graphics.fillRect(0, i, width, i);
        }

        int lineH = smallFont.getHeight() + 2;
        // Indents the text far enough to leave room for the cursor, which is drawn at x 1.
        int x = smallFont.stringWidth(cursorText) + 4;
        int y = 0;
        drawText(registrationTitle, smallFont, 0, whiteColor, x, y + 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(lineColor);
        // The separator is fixed at y 20 and the body starts at y 30, whatever the font height.
        graphics.drawLine(0, y + 20, width, y + 20);

        y += 30;
        drawText(freeCodeLine1, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        drawText(freeCodeLine2, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        drawText(freeCodeLine3, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        drawText(freeCodeLine4, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);

        y += (lineH << 1);
        int step1Color = 0;
        if (stepSelection == 0) {
            step1Color = redColor;
            if (++blinkCounter % 2 == 0) {
                drawText(cursorText, smallFont, 0, step1Color, 1, y, Graphics.TOP | Graphics.LEFT);
            }

            // Marks step 1 done, draws new key digits and saves all of this before building the
            // request, because openUrl exits the application.
            if (keyHeld && pendingKey == Canvas.FIRE) {
                pendingKey = 0;
                MonsterLand.regStep = 1;
                regenerateRegCode();
                midlet.saveSettings();

                // The placeholder positions are absolute: the 15 imei digits sit at indexes 49 to
                // 63 and the 8 try digits at 69 to 76, counted from the fixed prefix. Any change
                // to the text before them shifts every setCharAt below.
                StringBuffer url = new StringBuffer(
                        "http://www.games.example/wap/rjav/stepj.php" + "?imei=123456789012345" + "&try=12345678" + "&id=APP_ID" + "&ref=" + MonsterLand.referrer + "&rc=" + MonsterLand.regCount
                );

                // device id goes over the imei placeholder
                for (int i = 0; i < 15; i++) {
                    url.setCharAt(49 + i, MonsterLand.deviceId.charAt(i));
                }

                // key digits mixed with random ones go over the try placeholder
                url.setCharAt(69, (char) (randomInt(10) + 48));
                url.setCharAt(70, (char) (MonsterLand.keyDigit2 + 48));
                url.setCharAt(71, (char) (randomInt(10) + 48));
                url.setCharAt(72, (char) (randomInt(10) + 48));
                url.setCharAt(73, (char) (MonsterLand.keyDigit3 + 48));
                url.setCharAt(74, (char) (randomInt(10) + 48));
                url.setCharAt(75, (char) (MonsterLand.keyDigit1 + 48));
                url.setCharAt(76, (char) (randomInt(10) + 48));

                openUrl(url.toString());
            }
        } else {
            step1Color = yellowColor;
        }

        drawText(step1Label, smallFont, 0, step1Color, x, y, Graphics.TOP | Graphics.LEFT);

        y += lineH;

        int step2Color = 0;
        if (stepSelection == 1) {
            step2Color = redColor;
            if (++blinkCounter % 2 == 0) {
                drawText(cursorText, smallFont, 0, step2Color, 1, y, Graphics.TOP | Graphics.LEFT);
            }

            if (keyHeld && pendingKey == Canvas.FIRE) {
                pendingKey = 0;
                // Rechecks the stored digits. If they already match, the entry screen is skipped
                // and the status screen shown.
                checkRegCode();

                if (registered == 1) {
                    screenState = 11;
                } else {
                    screenState = 12;
                }
            }
        } else {
            step2Color = yellowColor;
        }

        drawText(step2Label, smallFont, 0, step2Color, x, y, Graphics.TOP | Graphics.LEFT);

        drawBackButton();

        // The back key returns to the main menu without changing any registration state.
        if (keyHeld && pendingKey == -7) {
            pendingKey = 0;
            screenState = 0;
        }
    }

    final void drawBackButton() {
        // A black box and a white box one pixel smaller, placed in the bottom-right corner, frame
        // the back label with a 1-pixel black border.
        int fontH = smallFont.getHeight() - 2;
        int cbW = smallFont.stringWidth(backLabel);
        graphics.setColor(0);
        graphics.fillRect(width - cbW - 3, height - fontH - 3, cbW + 3, fontH + 3);
        graphics.setColor(whiteColor);
        graphics.fillRect(width - cbW - 2, height - fontH - 2, cbW + 1, fontH + 1);
        graphics.setColor(0);
        graphics.drawString(backLabel, width - cbW - 1, height - fontH - 1, Graphics.TOP | Graphics.LEFT);
    }

    final void showRegCodeEntry() {
        // Field navigation is clamped to 0 to 3, where 3 is OK. A digit key stores its digit in
        // the current field and moves to the next one; on the OK field it is dropped, but
        // pendingKey is still cleared.
        if (keyHeld) {
            if (pendingKey == Canvas.LEFT) {
                pendingKey = 0;
                if (codeFieldIndex > 0) {
                    codeFieldIndex--;
                }
            } else if (pendingKey == Canvas.RIGHT) {
                pendingKey = 0;
                if (codeFieldIndex < 3) {
                    codeFieldIndex++;
                }
            } else if (pendingKey >= 40000 && pendingKey <= 40009) {
                switch (codeFieldIndex) {
                    case 0:
                        MonsterLand.codeDigit1 = pendingKey - 40000;
                        codeFieldIndex++;
                        break;
                    case 1:
                        MonsterLand.codeDigit2 = pendingKey - 40000;
                        codeFieldIndex++;
                        break;
                    case 2:
                        MonsterLand.codeDigit3 = pendingKey - 40000;
                        codeFieldIndex++;
                        break;
                    default:
                        break;
                }
                pendingKey = 0;
            }
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, width, 1);
        for (int i = 0; i < height; i++) {
            int red = i;
            if (i > 255) {
                red = 255;
            }
            int blue = 200 + (i >> 2);
            if (blue > 255) blue = 255;
            graphics.setColor(red, red, blue);
            graphics.fillRect(0, i, width, i);
        }

        int lineH = smallFont.getHeight() + 2;
        int x = smallFont.stringWidth(cursorText) + 4;
        int charSpacing = smallFont.stringWidth("X") + 4;
        int y = 0;
        drawText(registrationTitle, smallFont, 0, whiteColor, x, y + 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(lineColor);
        graphics.drawLine(0, y + 20, width, y + 20);

        y += 30;
        drawText(insertCodeLabel, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        int digit1Color = 0;
        if (codeFieldIndex == 0) {
            digit1Color = redColor;
            if (keyHeld) {
                // FIRE or DOWN adds 1 and UP subtracts 1, wrapping mod 10: UP on 0 gives (0 - 1 +
                // 10) % 10 = 9.
                if (pendingKey == Canvas.FIRE || pendingKey == Canvas.DOWN) {
                    pendingKey = 0;
                    MonsterLand.codeDigit1 = (MonsterLand.codeDigit1 + 1) % 10;
                } else if (keyHeld && pendingKey == Canvas.UP) {
                    pendingKey = 0;
                    MonsterLand.codeDigit1 = (MonsterLand.codeDigit1 - 1 + 10) % 10;
                }
            }
        } else {
            digit1Color = yellowColor;
        }

        drawText("" + (char) (MonsterLand.codeDigit1 + 48), smallFont, 0, digit1Color, x, y, Graphics.TOP | Graphics.LEFT);
        x += charSpacing;
        int digit2Color = 0;
        if (codeFieldIndex == 1) {
            digit2Color = redColor;
            if (keyHeld) {
                if (pendingKey == Canvas.FIRE || pendingKey == Canvas.DOWN) {
                    pendingKey = 0;
                    MonsterLand.codeDigit2 = (MonsterLand.codeDigit2 + 1) % 10;
                } else if (pendingKey == Canvas.UP) {
                    pendingKey = 0;
                    MonsterLand.codeDigit2 = (MonsterLand.codeDigit2 - 1 + 10) % 10;
                }
            }
        } else {
            digit2Color = yellowColor;
        }

        drawText("" + (char) (MonsterLand.codeDigit2 + 48), smallFont, 0, digit2Color, x, y, Graphics.TOP | Graphics.LEFT);
        x += charSpacing;
        int digit3Color = 0;
        if (codeFieldIndex == 2) {
            digit3Color = redColor;
            if (keyHeld) {
                if (pendingKey == Canvas.FIRE || pendingKey == Canvas.DOWN) {
                    pendingKey = 0;
                    MonsterLand.codeDigit3 = (MonsterLand.codeDigit3 + 1) % 10;
                } else if (pendingKey == Canvas.UP) {
                    pendingKey = 0;
                    MonsterLand.codeDigit3 = (MonsterLand.codeDigit3 - 1 + 10) % 10;
                }
            }
        } else {
            digit3Color = yellowColor;
        }

        drawText("" + (char) (MonsterLand.codeDigit3 + 48), smallFont, 0, digit3Color, x, y, Graphics.TOP | Graphics.LEFT);
        // OK is placed four character spacings after the third digit.
        x += (charSpacing << 2);

        int okColor = 0;
        if (codeFieldIndex == 3) {
            okColor = redColor;
            // Reads pendingKey without keyHeld, so the FIRE that a release leaves behind also
            // confirms. The digits are saved before they are checked.
            if (pendingKey == Canvas.FIRE) {
                pendingKey = 0;
                midlet.saveSettings();
                checkRegCode();
                screenState = 11;
                codeFieldIndex = 0;
            }
        } else {
            okColor = blueColor;
        }

        drawText(okLabel, smallFont, 0, okColor, x, y, Graphics.TOP | Graphics.LEFT);
        drawBackButton();
        // Leaving through back resets focus, so the screen opens on the first digit next time.
        if (keyHeld && pendingKey == -7) {
            pendingKey = 0;
            screenState = 0;
            codeFieldIndex = 0;
        }
    }

    final void showRegistrationStatus() {
        // Draws the same gradient background as the other registration screens.
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, 1);
        for (int i = 0; i < height; i++) {
            int red = i;
            if (i > 255) red = 255;
            int blue = 200 + (i >> 2);
            if (blue > 255) blue = 255;
            graphics.setColor(red, red, blue);
            graphics.fillRect(0, i, width, i);
        }

        int lineH = smallFont.getHeight() + 2;
        int x = smallFont.stringWidth(cursorText) + 4;
        int y = 0;
        drawText(registrationTitle, smallFont, 0, whiteColor, x, y + 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(lineColor);
        graphics.drawLine(0, y + 20, width, y + 20);

        y += 30;
        drawText(registrationStatusLabel, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;

        if (registered == 0) {
            drawText(unregisteredLabel, smallFont, 0, orangeColor, x, y, Graphics.TOP | Graphics.LEFT);
            drawText(registerAgainLabel, smallFont, 0, orangeColor, x, y + lineH, Graphics.TOP | Graphics.LEFT);
        } else {
            drawText(registeredLabel, smallFont, 0, redColor, x, y, Graphics.TOP | Graphics.LEFT);
        }

        y += (lineH << 1);
        drawText(backLabel, smallFont, 0, redColor, x, y, Graphics.TOP | Graphics.LEFT);
        // FIRE clears the entered digits, draws new key digits and sets regStep back to 0.
        // registered is not recomputed here, so the result of the last check stays in force until
        // checkRegCode runs again. regCount counts successful registrations and is sent with later
        // requests.
        if (keyHeld && pendingKey == Canvas.FIRE) {
            MonsterLand.codeDigit1 = 0;
            MonsterLand.codeDigit2 = 0;
            MonsterLand.codeDigit3 = 0;

            regenerateRegCode();
            pendingKey = 0;
            screenState = 0;
            MonsterLand.regStep = 0;
            stepSelection = 0;

            if (registered == 1) {
                MonsterLand.regCount++;
            }

            midlet.saveSettings();
        }
    }

    final void showDownloadMenu() {
        // Yes and No are selected with UP and DOWN, clamped to 0 and 1.
        if (keyHeld) {
            if (pendingKey == Canvas.UP) {
                pendingKey = 0;
                if (downloadSelection > 0) {
                    downloadSelection--;
                }
            } else if (pendingKey == Canvas.DOWN) {
                pendingKey = 0;
                if (downloadSelection < 1) {
                    downloadSelection++;
                }
            }
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, width, 1);
        for (int i = 0; i < height; i++) {
            int red = i;
            if (i > 255) red = 255;
            int blue = 200 + (i >> 2);
            if (blue > 255) blue = 255;
            graphics.setColor(red, red, blue);
            graphics.fillRect(0, i, width, i);
        }

        int lineH = smallFont.getHeight() + 2;
        int x = smallFont.stringWidth(cursorText) + 4;
        int y = 0;
        drawText(downloadLabel, smallFont, 0, whiteColor, x, y + 2, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(lineColor);
        graphics.drawLine(0, y + 20, width, y + 20);

        y += 30;
        drawText(connectPromptLine1, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        drawText(connectPromptLine2, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;

        drawText(connectPromptLine3, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        drawText(connectPromptLine4, smallFont, 0, lightYellowColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;

        int yesColor = 0;
        if (downloadSelection == 0) {
            yesColor = redColor;
            if (++blinkCounter % 2 == 0) {
                drawText(cursorText, smallFont, 0, yesColor, 1, y, Graphics.TOP | Graphics.LEFT);
            }

            if (keyHeld && pendingKey == Canvas.FIRE) {
                pendingKey = 0;
                // Opens the site through openUrl, which also closes the application.
                openUrl("http://www.games.example/wap.php?id=APP_ID&ref=" + MonsterLand.referrer + "&rc=" + MonsterLand.regCount);
            }
        } else {
            yesColor = yellowColor;
        }

        drawText(yesLabel, smallFont, 0, yesColor, x, y, Graphics.TOP | Graphics.LEFT);
        y += lineH;
        int noColor = 0;
        if (downloadSelection == 1) {
            noColor = redColor;
            if (++blinkCounter % 2 == 0) {
                drawText(cursorText, smallFont, 0, noColor, 1, y, Graphics.TOP | Graphics.LEFT);
            }

            if (keyHeld && pendingKey == Canvas.FIRE) {
                pendingKey = 0;
                screenState = 0;
                downloadSelection = 0;
            }
        } else {
            noColor = yellowColor;
        }

        drawText(noLabel, smallFont, 0, noColor, x, y, Graphics.TOP | Graphics.LEFT);

        drawBackButton();
        if (keyHeld && pendingKey == -7) {
            pendingKey = 0;
            screenState = 0;
            downloadSelection = 0;
        }
    }

    /* === Registration logic === */
    final void checkRegCode() {
        // Each expected digit is a key digit plus one device-id digit, mod 10: key digit 1 pairs
        // with id position 11, digit 2 with 10 and digit 3 with 9. Example: keyDigit1 7 and id
        // character '5' give (7 + 53 - 48) % 10 = 2.
        int expectedEight = (MonsterLand.keyDigit1 + MonsterLand.deviceId.charAt(11) - 48) % 10;
        int expectedNine = (MonsterLand.keyDigit2 + MonsterLand.deviceId.charAt(10) - 48) % 10;
        int expectedTen = (MonsterLand.keyDigit3 + MonsterLand.deviceId.charAt(9) - 48) % 10;
        if (MonsterLand.codeDigit1 == expectedEight && MonsterLand.codeDigit2 == expectedNine && MonsterLand.codeDigit3 == expectedTen) {
            registered = 1;
        } else {
            registered = 0;
        }
    }

    final void regenerateRegCode() {
        // Draws new key digits from id positions 14, 12 and 13. A code entered for the old key
        // digits no longer matches at the next check.
        MonsterLand.keyDigit1 = (randomInt(10) + (MonsterLand.deviceId.charAt(14) - 48)) % 10;
        MonsterLand.keyDigit2 = (randomInt(10) + (MonsterLand.deviceId.charAt(12) - 48)) % 10;
        MonsterLand.keyDigit3 = (randomInt(10) + (MonsterLand.deviceId.charAt(13) - 48)) % 10;
    }

    /* === Key mapping detection === */
    final void detectKeyCodes() {
        // Chooses the raw codes of the menu and back soft keys, using the platform name, vendor
        // classes and key names in turn.
        String platform = System.getProperty("microedition.platform");
        // Compares the first two characters of the platform name with fixed character codes. Both
        // matching families use -6 and -7.
        if (platform.charAt(0) == 78 && platform.charAt(1) == 111) {
            menuKeyCode = -6;
            backKeyCode = -7;
        } else if (platform.charAt(0) == 83 && platform.charAt(1) == 111) {
            menuKeyCode = -6;
            backKeyCode = -7;
            return;
        } else {
            menuKeyCode = 0;
            backKeyCode = 0;

            try {
                // Probes for a vendor-specific class by name. If it exists, -1 and -4 are used.
                Class.forName("com.siemens.mp.lcdui.Image");
                menuKeyCode = -1;
                backKeyCode = -4;
                return;
            } catch (ClassNotFoundException cnf) {
                try {
                    // A second vendor class selects codes 21 and 22, negative if key -21 is named
                    // as a soft key and positive otherwise.
                    Class.forName("com.motorola.phonebook.PhoneBookRecord");
                    if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                        menuKeyCode = -21;
                        backKeyCode = -22;
                    } else {
                        menuKeyCode = 21;
                        backKeyCode = 22;
                    }
                    return;
                } catch (ClassNotFoundException cnf2) {
                    try {
                        // Otherwise the names of keys 21 and -6 are checked for "SOFT". A later
                        // match overrides an earlier one, and if neither matches both codes stay
                        // 0.
                        if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                            menuKeyCode = 21;
                            backKeyCode = 22;
                        }
                        if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                            menuKeyCode = -6;
                            backKeyCode = -7;
                        }
                    } catch (Exception e) {
                    }

                    // Scans codes -127 to 126 for soft-key names, taking a name containing "1" as
                    // menu and one containing "2" as back. Any code whose name lookup throws sets
                    // both to -6 and -7, replacing matches found before it.
                    for (int i = -127; i < 127; i++) {
                        try {
                            if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
                                if (getKeyName(i).indexOf("1") >= 0) {
                                    menuKeyCode = i;
                                }
                                if (getKeyName(i).indexOf("2") >= 0) {
                                    backKeyCode = i;
                                }
                            }
                        } catch (Exception e) {
                            menuKeyCode = -6;
                            backKeyCode = -7;
                        }
                    }
                }
            }
        }
    }

    /* === Small helpers === */
    final int randomInt(int bound) {
        // |x % bound| is always below bound, so the result is 0 to bound - 1. A bound of 0 throws
        // ArithmeticException.
        return Math.abs(random.nextInt() % bound);
    }

    final void openUrl(String url) {
        // For the platform family matched first, the application is closed before the request is
        // made; for all others the request is made first and the application closed afterwards.
        // Either way a failed request is only printed.
        String platform = System.getProperty("microedition.platform");
        if (platform.charAt(0) == 78 && platform.charAt(1) == 111) {
            exitApp();
            try {
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException ce) {
                ce.printStackTrace();
            }
        } else {
            try {
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException ce) {
                ce.printStackTrace();
            }
            exitApp();
        }
    }

    private final void exitApp() {
        // Clears the display, then runs destroyApp and notifyDestroyed in that order.
        display.setCurrent(null);
        midlet.destroyApp(false);
        midlet.notifyDestroyed();
    }
}
