import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator with no window, as the phone does, then steps its canvas by hand
final class Phone {
    // key codes of MicroEmulator's default device
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT1 = -6;
    static final int SOFT2 = -7;

    static MonsterLand midlet;

    static GameCanvas start(String rms) throws Exception {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "MonsterLand"});
        midlet = (MonsterLand) MIDletBridge.getCurrentMIDlet();
        while (Display.getDisplay(midlet).getCurrent() == null) {
            Thread.sleep(10);
        }
        GameCanvas canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        while (canvas.menuBackground == null) {
            Thread.sleep(10);
        }
        canvas.stopGame();
        canvas.gameThread.join();
        return canvas;
    }

    static void frames(GameCanvas canvas, int count) {
        for (int i = 0; i < count; i++) {
            canvas.updateState();
        }
    }

    // a key pressed for one frame, then released
    static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.updateState();
        canvas.keyReleased(keyCode);
        canvas.updateState();
    }
}
