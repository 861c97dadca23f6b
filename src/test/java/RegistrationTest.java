/*
 * Drives the registration and download screens through the keys. New Game while unregistered opens
 * screen 9 with STEP 1 and STEP 2. STEP 1 hands the phone a URL with the device id and key digits
 * in it, saves, and ends the MIDlet. STEP 2 opens code entry, screen 12, and a refused code leads
 * to screen 11. Tests that need state to survive a restart use the "file" record store; the others
 * use "memory".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegistrationTest {
    GameCanvas canvas;

    // the registration screen with STEP 2 allowed, as after STEP 1
    void openStepTwo() {
        // With regStep at 1, STEP 2 can be selected, and FIRE on it opens code entry.
        MonsterLand.regStep = 1;
        canvas.stepSelection = 1;
        canvas.screenState = 9;
        Phone.press(canvas, Phone.FIRE);
        assertEquals(12, canvas.screenState);
    }

    @Test
    public void newGameWhileUnregisteredOpensTheRegistrationScreen() throws Exception {
        canvas = Phone.start("memory");
        Phone.press(canvas, Phone.FIRE);
        assertEquals(9, canvas.screenState);
        assertTrue(Phone.shows(canvas, canvas.redColor)); // STEP 1, selected
        assertTrue(Phone.shows(canvas, canvas.yellowColor)); // STEP 2
        // While regStep is 0, DOWN keeps the selection on STEP 1.
        Phone.press(canvas, Phone.DOWN); // STEP 2 is not allowed before STEP 1
        assertEquals(0, canvas.stepSelection);
        Phone.press(canvas, '#');
        assertEquals(0, canvas.screenState);
        // SOFT2 also backs out of the registration screen.
        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.SOFT2);
        assertEquals(0, canvas.screenState);
    }

    @Test
    public void stepOneHandsOnTheRegistrationUrlAndTheNextStartOffersStepTwo() throws Exception {
        canvas = Phone.start("file");
        Phone.press(canvas, Phone.FIRE);
        // The first FIRE opens the registration screen and the second takes STEP 1 on it.
        Phone.press(canvas, Phone.FIRE);
        assertTrue(Phone.ended(canvas));
        String url = Phone.requestedUrl;
        assertTrue(url.startsWith("http://www.games.example/wap/rjav/stepj.php?imei="));
        // The device id takes characters 49 to 63, and the key digits sit at 70, 73 and 75 in the
        // order 2, 3, 1.
        assertEquals(MonsterLand.deviceId, url.substring(49, 64));
        assertEquals("&try=", url.substring(64, 69));
        assertEquals(MonsterLand.keyDigit2, url.charAt(70) - '0');
        assertEquals(MonsterLand.keyDigit3, url.charAt(73) - '0');
        assertEquals(MonsterLand.keyDigit1, url.charAt(75) - '0');
        assertTrue(url.endsWith("&id=APP_ID&ref=direct&rc=0"));
        int key = Phone.keyDigits();

        // The second start reads the saved regStep and key digits and opens on the registration
        // screen; both ends of the STEP list hold rather than wrap.
        canvas = Phone.start("file");
        assertEquals(1, MonsterLand.regStep);
        assertEquals(key, Phone.keyDigits());
        assertEquals(9, canvas.screenState);
        Phone.press(canvas, Phone.UP);
        assertEquals(0, canvas.stepSelection);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.DOWN);
        assertEquals(1, canvas.stepSelection);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(12, canvas.screenState);
    }

    @Test
    public void regCodeEntryKeepsToItsFourFieldsAndTurnsDigitsRound() throws Exception {
        canvas = Phone.start("memory");
        openStepTwo();
        // Each typed digit fills the current field and moves to the next. Field 3 is OK, where a
        // digit is ignored.
        Phone.press(canvas, '1');
        Phone.press(canvas, '2');
        Phone.press(canvas, '3');
        Phone.press(canvas, '4'); // on OK: no digit left to fill
        assertEquals(3, canvas.codeFieldIndex);
        assertEquals(123, MonsterLand.codeDigit1 * 100 + MonsterLand.codeDigit2 * 10 + MonsterLand.codeDigit3);
        for (int i = 0; i < 4; i++) {
            // LEFT stops at field 0 and RIGHT stops at field 3.
            Phone.press(canvas, Phone.LEFT);
        }
        assertEquals(0, canvas.codeFieldIndex);
        // Two UPs take the first digit from 1 through 0 to 9; DOWN and then FIRE leave it at 1.
        Phone.press(canvas, Phone.UP);
        Phone.press(canvas, Phone.UP);
        assertEquals(9, MonsterLand.codeDigit1);
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.FIRE);
        assertEquals(1, MonsterLand.codeDigit1);
        for (int i = 0; i < 4; i++) {
            Phone.press(canvas, Phone.RIGHT);
        }
        assertEquals(3, canvas.codeFieldIndex);
        // '#' leaves code entry and moves the cursor back to the first field.
        Phone.press(canvas, '#');
        assertEquals(0, canvas.screenState);
        assertEquals(0, canvas.codeFieldIndex);
    }

    @Test
    public void aWrongRegCodeIsRefused() throws Exception {
        canvas = Phone.start("memory");
        openStepTwo();
        for (int i = 0; i < 3; i++) {
            Phone.press(canvas, Phone.RIGHT);
        }
        // OK with the untouched code shows the refusal screen and leaves the game unregistered.
        Phone.press(canvas, Phone.FIRE); // OK
        assertEquals(11, canvas.screenState);
        assertEquals(0, canvas.registered);
        assertTrue(Phone.shows(canvas, canvas.orangeColor)); // "Unregistered", "Please register again!"

        // A digit is set first to show that Back clears the entered code.
        MonsterLand.codeDigit1 = 4;
        Phone.press(canvas, Phone.FIRE); // Back
        assertEquals(0, canvas.screenState);
        assertEquals(0, MonsterLand.codeDigit1);
        assertEquals(0, MonsterLand.regStep);
        // Reloading overwrites the 1 with the saved 0, which proves that Back saved the reset.
        MonsterLand.regStep = 1;
        Phone.midlet.loadSettings();
        assertEquals(0, MonsterLand.regStep);
        Phone.press(canvas, Phone.FIRE); // New Game
        assertEquals(9, canvas.screenState);
    }

    @Test
    public void downloadAsksAndHandsOnTheDownloadUrl() throws Exception {
        canvas = Phone.start("memory");
        canvas.menuSelection = 3;
        Phone.press(canvas, Phone.FIRE);
        assertEquals(10, canvas.screenState);
        // The choice stops at No after two DOWNs. Choosing No returns to the menu and resets the
        // choice to Yes.
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.DOWN);
        assertEquals(1, canvas.downloadSelection);
        Phone.press(canvas, Phone.FIRE); // No
        assertEquals(0, canvas.screenState);
        assertEquals(0, canvas.downloadSelection);
        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.SOFT2);
        assertEquals(0, canvas.screenState);
        Phone.press(canvas, Phone.FIRE);
        Phone.press(canvas, Phone.DOWN);
        // UP returns to Yes, which hands the download URL to the phone and ends the MIDlet.
        Phone.press(canvas, Phone.UP);
        Phone.press(canvas, Phone.FIRE); // Yes
        assertEquals("http://www.games.example/wap.php?id=APP_ID&ref=direct&rc=0", Phone.requestedUrl);
        assertTrue(Phone.ended(canvas));
    }
}
