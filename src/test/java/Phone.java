import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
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
    static String requestedUrl;
    static int starts;

    static {
        try {
            // MicroEmulator's settings and file record store live under the test's own folder
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static GameCanvas start(String rms) throws Exception {
        // each start draws its device id and key digits from a seed of its own, so that a run repeats itself
        GameCanvas.random = new Random(starts++);
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "MonsterLand"});
        midlet = (MonsterLand) MIDletBridge.getCurrentMIDlet();
        // the phone's part for platformRequest: keep the URL, then hand it on
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        requestedUrl = null;
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requestedUrl = (String) args[0];
                    }
                    return method.invoke(emulator, args);
                }));
        while (Display.getDisplay(midlet).getCurrent() == null) {
            Thread.sleep(10);
        }
        GameCanvas canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        while (canvas.scaledBackground == null) {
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

    // whether the MIDlet has ended and handed the phone back to its launcher
    static boolean ended(GameCanvas canvas) {
        return canvas.stopped && MIDletBridge.getCurrentMIDlet() != midlet;
    }

    static int keyDigits() {
        return MonsterLand.keyDigit1 * 100 + MonsterLand.keyDigit2 * 10 + MonsterLand.keyDigit3;
    }

    // whether the last frame drew a pixel of this colour
    static boolean shows(GameCanvas canvas, int color) {
        int[] rgb = new int[canvas.width * canvas.height];
        canvas.buffer.getRGB(rgb, 0, canvas.width, 0, 0, canvas.width, canvas.height);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }
}
