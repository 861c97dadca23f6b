/*
 * Starts the game three times on the file record store. An exit from the menu saves the device id
 * and key digits for the next start. A regStep saved by SOFT1 makes the third start open the
 * registration screen with STEP 2 selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void aSecondStartKeepsTheSavedSettings() throws Exception {
        GameCanvas canvas = Phone.start("file");
        assertEquals(0, canvas.screenState);
        String id = MonsterLand.deviceId;
        int key = Phone.keyDigits();
        canvas.menuSelection = 4;
        Phone.press(canvas, Phone.FIRE);

        canvas = Phone.start("file");
        assertEquals(id, MonsterLand.deviceId);
        assertEquals(key, Phone.keyDigits());
        assertEquals(0, canvas.screenState);
        // SOFT1 saves this value as it exits.
        MonsterLand.regStep = 1;
        Phone.press(canvas, Phone.SOFT1);

        canvas = Phone.start("file");
        assertEquals(9, canvas.screenState);
        assertEquals(1, canvas.stepSelection);
    }
}
