/*
 * Runs the game as a MIDlet and keeps the registration state in static fields that the canvas and
 * the tests read and change directly. The first startApp reads the Referrer property and builds
 * the canvas, and every startApp starts its thread. destroyApp stops the game, and exitGame calls
 * it before telling the platform the MIDlet has ended. loadSettings and saveSettings move the same
 * fields, in the same order, through one record of the "settings" record store: seven ints, a UTF
 * string, then regCount.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

//Game MIDlet
public final class MonsterLand extends MIDlet {
    // ==================== Registration State ====================
    static int regStep;
    /**
     * Digits typed on the RegCode screen, each kept in 0..9 by the entry screen, which wraps
     * between 9 and 0.
     */
    static int codeDigit1;
    static int codeDigit2;
    static int codeDigit3;
    /**
     * The step-one URL carries these digits in the order keyDigit2, keyDigit3, keyDigit1.
     */
    static int keyDigit1;
    static int keyDigit2;
    static int keyDigit3;
    static int regCount;
    /**
     * The step-one URL carries it as fifteen characters.
     */
    static String deviceId;
    static String referrer;

    GameCanvas canvas;

    protected final void startApp() {
        // startApp runs again when the MIDlet resumes, so only the first call builds the canvas
        // and reads the property; later calls only restart the thread.
        if (canvas == null) {
            referrer = getAppProperty("Referrer");
            canvas = new GameCanvas(Display.getDisplay(this), this);
        }
        canvas.startThread();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // The canvas is still null if the MIDlet is destroyed before its first startApp.
            canvas.stopGame();
        }
    }

    final void exitGame() {
        // notifyDestroyed does not call destroyApp, so the game is stopped here first.
        destroyApp(false);
        notifyDestroyed();
    }

    /* === Settings kept in the record store === */
    final void loadSettings() {
        try {
            // Passing true creates an empty store on the first run; with no records, the fields
            // keep their current values.
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                // In a fresh store, the first record added gets id 1, which is the only record
                // saveSettings writes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                regStep = in.readInt();
                codeDigit1 = in.readInt();
                codeDigit2 = in.readInt();
                codeDigit3 = in.readInt();
                keyDigit1 = in.readInt();
                keyDigit2 = in.readInt();
                keyDigit3 = in.readInt();
                // The read order must match the write order in saveSettings, or every later field
                // is read from the wrong bytes.
                deviceId = in.readUTF();
                regCount = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    final void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(regStep);
            out.writeInt(codeDigit1);
            out.writeInt(codeDigit2);
            out.writeInt(codeDigit3);
            out.writeInt(keyDigit1);
            out.writeInt(keyDigit2);
            out.writeInt(keyDigit3);
            // writeUTF throws on a null deviceId; the catch then returns with the stored record
            // unchanged.
            out.writeUTF(deviceId);
            out.writeInt(regCount);
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Overwriting record 1 keeps the store at a single record, the one loadSettings reads.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
