/*
 * Drives the main menu through Phone, using an in-memory record store. The tests check the first
 * frame after the splash, how left and right walk the five items and wrap, which screen FIRE opens
 * for each item, the scrolling info screen, and that both ways of exiting save the settings before
 * the MIDlet ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    GameCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start("memory");
    }

    /**
     * Reads one pixel of the canvas back buffer and masks off alpha, so it compares with plain
     * 0xRRGGBB values.
     */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startShowsTheMenuAfterTheSplash() {
        Phone.frames(canvas, 1);
        assertEquals(0, canvas.screenState);
        assertEquals(0, canvas.menuSelection);
        assertEquals(0x28285A, pixel(0, 0)); // the menu background, /t
        assertTrue(Phone.shows(canvas, 0x00FFFF)); // "<< New Game >>"
    }

    @Test
    public void menuWalksAndWrapsRound() {
        // Starting on item 0, RIGHT gives 1, 2, 3, 4, then 0 again; LEFT from 0 wraps to 4, and
        // the '4' key moves left too, from 4 to 3.
        for (int item = 1; item <= 5; item++) {
            Phone.press(canvas, Phone.RIGHT);
            assertEquals(item % 5, canvas.menuSelection);
        }
        Phone.press(canvas, Phone.LEFT);
        assertEquals(4, canvas.menuSelection);
        Phone.press(canvas, '4');
        assertEquals(3, canvas.menuSelection);
    }

    @Test
    public void fireOpensEachItemsScreen() {
        // Items 0 and 2 both open screen 9. Setting screenState back to 0 puts the next press on
        // the menu again.
        int[] screens = {9, 6, 9, 10};
        for (int item = 0; item < screens.length; item++) {
            canvas.menuSelection = item;
            Phone.press(canvas, Phone.FIRE);
            assertEquals(screens[item], canvas.screenState);
            canvas.screenState = 0;
        }
    }

    @Test
    public void infoScrollsAndAKeyReturns() {
        canvas.menuSelection = 1;
        Phone.press(canvas, Phone.FIRE);
        int scrollX = canvas.scrollX;
        // Five frames move the text 10 pixels left, 2 a frame. Leaving the screen puts scrollX
        // back at the right edge for the next visit.
        Phone.frames(canvas, 5);
        assertEquals(scrollX - 10, canvas.scrollX);
        Phone.press(canvas, Phone.UP);
        assertEquals(0, canvas.screenState);
        assertEquals(canvas.width, canvas.scrollX);
    }

    void assertExitedAndSaved() {
        assertTrue(Phone.ended(canvas));
        String id = MonsterLand.deviceId;
        // Clearing the id before reloading shows that it came back from the saved record, not from
        // memory.
        MonsterLand.deviceId = null;
        Phone.midlet.loadSettings();
        assertEquals(id, MonsterLand.deviceId);
    }

    @Test
    public void exitFromTheMenuSavesAndEnds() {
        canvas.menuSelection = 4;
        Phone.press(canvas, Phone.FIRE);
        assertExitedAndSaved();
    }

    @Test
    public void leftSoftKeySavesAndEndsOnAnyScreen() {
        // Screen 10 is not the menu, so this shows SOFT1 exits from other screens as well.
        canvas.screenState = 10;
        Phone.press(canvas, Phone.SOFT1);
        assertExitedAndSaved();
    }
}
