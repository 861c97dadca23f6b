/*
 * Tests play from the level-select screen, screen 1, so they skip registration. play() presses
 * FIRE there, which shows the level banner, screen 50, for 60 frames. It then runs one more frame
 * so the first running frame, screen 2, is drawn. Tests change canvas fields such as scriptTick,
 * levelNumber and the sprite slots directly to reach the case under test. Within the tests, slot
 * 12 holds the player, slot 10 holds the shot, slots 3 to 7 hold obstacles, and spawnSprite places
 * a sprite in a given slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Play sits behind the RegCode check: each test enters on the level-select screen
public class PlayTest {
    /**
     * Each theme's index picks its colours from these arrays; assertTheme looks for both colours
     * in the last frame.
     */
    static final int[] BACKGROUNDS = {0x3C5A8C, 0x5A3C78, 0x784632}; // b1, b2, b3
    static final int[] FAR_TILES = {0x326E3C, 0x5A506E, 0x6E5A3C}; // t1, t2, t3

    GameCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start("memory");
        canvas.screenState = 1;
    }

    /**
     * The press takes two updates and the next 60 finish the banner; the 61st draws a running
     * frame, so colours can then be checked.
     */
    void play() {
        Phone.press(canvas, Phone.FIRE);
        Phone.frames(canvas, 61);
        assertEquals(2, canvas.screenState);
    }

    void assertTheme(int theme) {
        assertEquals(theme, canvas.themeIndex);
        assertTrue(Phone.shows(canvas, BACKGROUNDS[theme]));
        assertTrue(Phone.shows(canvas, FAR_TILES[theme]));
    }

    @Test
    public void levelSelectStartsANewGameOrGoesBack() {
        // DOWN raises the difficulty and UP lowers it, and neither end wraps: two DOWNs end on 3,
        // and three UPs end on 1.
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.DOWN);
        assertEquals(3, canvas.difficulty);
        for (int i = 0; i < 3; i++) {
            Phone.press(canvas, Phone.UP);
        }
        assertEquals(1, canvas.difficulty);
        // A score is set before FIRE to show that a new game clears it to "00000".
        canvas.score = 1234;
        Phone.press(canvas, Phone.FIRE);
        assertEquals(50, canvas.screenState);
        assertEquals(1, canvas.levelNumber);
        assertEquals("00000", canvas.scoreText);
        assertTrue(Phone.shows(canvas, 0x00FFFF)); // "Level 1"
        // 60 frames end the banner; one more frame draws the level with theme 0.
        Phone.frames(canvas, 60);
        assertEquals(2, canvas.screenState);
        Phone.frames(canvas, 1);
        assertTheme(0);

        canvas.screenState = 1;
        Phone.press(canvas, '#');
        assertEquals(0, canvas.screenState);
        assertTrue(Phone.shows(canvas, 0x28285A)); // the menu background, /t
    }

    @Test
    public void runningScrollsAdvancesTheScriptAndScores() {
        play();
        // While RIGHT is held, the three layers move 1, 2 and 4 pixels a frame, and the script
        // tick and the score rise by one each frame. After release, the layers, tick and score all
        // stay put.
        canvas.keyPressed(Phone.RIGHT);
        Phone.frames(canvas, 2);
        assertEquals(2, canvas.bgOffsetX);
        assertEquals(4, canvas.midOffsetX);
        assertEquals(8, canvas.nearOffsetX);
        assertEquals(2, canvas.scriptTick);
        assertEquals("00002", canvas.scoreText);
        assertTrue(Phone.shows(canvas, 16744512)); // "Score: 00002"
        canvas.keyReleased(Phone.RIGHT);
        Phone.frames(canvas, 5);
        assertEquals(4, canvas.midOffsetX);
        assertEquals(2, canvas.scriptTick);
        assertEquals("00002", canvas.scoreText);
    }

    @Test
    public void jumpDuckAndFire() {
        play();
        Phone.frames(canvas, 1);
        int row = canvas.spriteY[12];
        // A jump lifts the player 40 pixels by the ninth frame after the press, and it is grounded
        // again 12 frames later.
        Phone.press(canvas, '2');
        Phone.frames(canvas, 9);
        assertEquals(row - 40, canvas.spriteY[12]);
        Phone.frames(canvas, 12);
        assertEquals(row, canvas.spriteY[12]);
        assertEquals(canvas.stateGrounded, canvas.playerState);

        // A held '8' lowers the player 25 pixels; one frame after release, it is back on its row.
        canvas.keyPressed('8');
        Phone.frames(canvas, 3);
        assertEquals(row + 25, canvas.spriteY[12]);
        canvas.keyReleased('8');
        Phone.frames(canvas, 1);
        assertEquals(row, canvas.spriteY[12]);

        // With the tick moved past 0, the script does not spawn into slot 3 over the test's own
        // sprites.
        canvas.scriptTick = 1; // past the spawns of tick 0
        // The target sits where the shot starts, so firing frees it and adds 200 to a score of 0.
        canvas.spawnSprite(3, 105, canvas.spriteX[10], canvas.spriteY[10], 6);
        canvas.spawnSprite(4, 105, 120, canvas.trunkY, 6); // out of the shot's reach
        Phone.press(canvas, '5');
        assertEquals(0, canvas.spriteActive[3]);
        assertEquals(1, canvas.spriteActive[4]);
        assertEquals("00200", canvas.scoreText);
        Phone.frames(canvas, 8);
        assertEquals(0, canvas.spriteActive[10]); // the shot has played
    }

    @Test
    public void theScriptSpawnsAndMovesObstaclesAndOneThatMeetsThePlayerKillsIt() {
        play();
        Phone.frames(canvas, 1);
        // Tick 0 spawns a trunk in slot 3 at width + 60, and one frame moves it 3 pixels.
        assertEquals(1, canvas.spriteActive[3]); // the trunk of tick 0
        assertEquals(canvas.width + 60 - 3, canvas.spriteX[3]); // -2 a frame, one more on Medium
        assertEquals(0, canvas.spriteActive[7]);
        canvas.scriptTick = 50;
        Phone.frames(canvas, 1);
        assertEquals(1, canvas.spriteActive[7]); // the pit of tick 50
        assertEquals(canvas.pitY, canvas.spriteY[7]);

        // An obstacle placed on the player sets slot 12 to 2 in the next frame. The game stays on
        // screen 2 for 18 more frames and shows screen 4 on the frame after that.
        canvas.spawnSprite(5, 90, canvas.spriteX[12], canvas.spriteY[12], 6);
        Phone.frames(canvas, 1);
        assertEquals(2, canvas.spriteActive[12]);
        Phone.frames(canvas, 18);
        assertEquals(2, canvas.screenState);
        Phone.frames(canvas, 1);
        assertEquals(4, canvas.screenState);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(0, canvas.screenState);

        // Without a key press, screen 4 lasts 300 frames and returns to the menu on the 301st.
        canvas.screenState = 4;
        Phone.frames(canvas, 300);
        assertEquals(4, canvas.screenState);
        Phone.frames(canvas, 1);
        assertEquals(0, canvas.screenState);
    }

    @Test
    public void theEndOfAScriptLeadsToTheNextLevelAndLevelTenToCongratulations() {
        play();
        // Tick 1000 counts as the end of the level's script: level 2 gets its banner, and 62
        // frames later it runs with theme 1.
        canvas.scriptTick = 1000;
        Phone.frames(canvas, 1);
        assertEquals(50, canvas.screenState);
        assertEquals(2, canvas.levelNumber);
        Phone.frames(canvas, 62);
        assertEquals(2, canvas.screenState);
        assertTheme(1);

        // Ending level 10 shows screen 7 instead of another banner.
        canvas.levelNumber = 10;
        canvas.scriptTick = 1000;
        Phone.frames(canvas, 1);
        assertEquals(7, canvas.screenState);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(0, canvas.screenState);
    }

    @Test
    public void eachLevelGroupHasItsTheme() {
        play();
        // Themes cycle every three levels, so theme = (level - 1) % 3; for level 10, 9 % 3 = 0.
        int[] themes = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0};
        for (int level = 1; level <= 10; level++) {
            canvas.levelNumber = level;
            canvas.resetLevel();
            Phone.frames(canvas, 1);
            assertTheme(themes[level - 1]);
        }
    }

    @Test
    public void scoreIsPaddedToFiveDigits() {
        // The amounts add up to 7, 42, 342, 4342 and 54342, and each total is padded with zeros to
        // five digits.
        int[] amounts = {7, 35, 300, 4000, 50000};
        String[] texts = {"00007", "00042", "00342", "04342", "54342"};
        canvas.score = 0;
        for (int i = 0; i < amounts.length; i++) {
            canvas.addScore(amounts[i]);
            assertEquals(texts[i], canvas.scoreText);
        }
    }

    @Test
    public void collidesCountsTouchingAndOverlappingBoxes() {
        canvas.spawnSprite(3, 105, 0, 0, 6); // 24x24: its box runs 4..20
        // The other box runs from x+4 to x+20. At 16 it starts at 20, on the first box's edge, and
        // counts as a hit, so edges count. At 17 it starts at 21 and misses.
        int[] otherX = {16, 10, 17};
        boolean[] hits = {true, true, false}; // touch, overlap, miss
        for (int i = 0; i < otherX.length; i++) {
            canvas.spawnSprite(4, 105, otherX[i], 0, 6);
            assertEquals(hits[i], canvas.collides(3, 4));
        }
        // An inactive slot does not collide, even when slot 5 lies right on top of slot 3.
        canvas.spriteActive[4] = 0;
        canvas.spawnSprite(5, 105, 0, 0, 6);
        assertFalse(canvas.collides(3, 4));
    }

    @Test
    public void aSpriteThatLeavesOnTheLeftIsFreed() {
        play();
        // The two sprites start one pixel apart: within one frame the one at -25 is freed and the
        // one at -24 stays.
        canvas.spawnSprite(5, 105, -25, canvas.trunkY, 6);
        canvas.spawnSprite(6, 105, -24, canvas.trunkY, 6);
        Phone.frames(canvas, 1);
        assertEquals(0, canvas.spriteActive[5]);
        assertEquals(1, canvas.spriteActive[6]);
    }
}
