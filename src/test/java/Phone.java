import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

/**
 * Plays the MIDlet as a phone user would, inside MicroEmulator (tests run under MicroEmuRunner):
 * starts it with the test's own licence property, touches and presses keys for exactly one game
 * frame, and paints every frame, since the headless display never paints by itself.
 */
public class Phone {
    public static Sync_Tennis midlet;
    public static GameCanvas canvas;
    private static MIDletContext previous;
    private static MIDlet runnerMidlet;
    /**
     * One off-screen image reused for every paint; the coordinates tapped in the tests fall inside
     * its 640 by 360 area.
     */
    private static final Image screen = Image.createImage(640, 360);

    /** A fresh record store, then the MIDlet started with Synqua = licence. */
    public static void start(String licence) throws Exception {
        // MIDP returns null rather than an empty array when no record store exists.
        for (String name : nonNull(RecordStore.listRecordStores())) RecordStore.deleteRecordStore(name);
        restart(licence);
    }

    /** Starts the MIDlet again on the record store as it is (a new run of the same phone). */
    public static void restart(String licence) throws Exception {
        // The running MIDlet's game thread is ended before a new MIDlet starts on the same static
        // fields.
        stop();
        GameCanvas.initState = -1; // as in a new process
        set(GameCanvas.class, "selectedIndex", Byte.valueOf((byte) 0));
        // The licence goes into the emulator's jad attributes, which the MIDlet reads through
        // getAppProperty.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((JadProperties) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue("Synqua", licence);
        // Its own context, as the current MIDlet's: the game thread, which has no context of its
        // own, then finds resources through it, and its notifyDestroyed (Exit) ends this context
        // and leaves the runner's alone.
        if (runnerMidlet == null) runnerMidlet = MIDletBridge.getCurrentMIDlet();
        // Saved so that stop() can hand this thread its earlier context back.
        previous = MIDletBridge.getMIDletContext();
        MIDletContext context = new MIDletContext();
        MIDletBridge.registerMIDletContext(context);
        MIDletBridge.setThreadMIDletContext(context);
        midlet = new Sync_Tennis();
        // Made current before startApp, so startup code already finds this MIDlet.
        MIDletBridge.setCurrentMIDlet(midlet);
        midlet.startApp();
        canvas = (GameCanvas) get(midlet, "canvas");
        // Two frames let the game thread run and be painted before the test's first check.
        frames(2);
    }

    public static void stop() {
        if (midlet == null) return;
        if (get(midlet, "canvas") != null) {
            canvas.stop(); // as destroyApp, without notifying the emulator
            frames(2);
        }
        // Restores what restart replaced, so the next restart starts from the runner's own context
        // and MIDlet.
        MIDletBridge.setThreadMIDletContext(previous);
        MIDletBridge.setCurrentMIDlet(runnerMidlet);
        midlet = null;
    }

    private static String[] nonNull(String[] names) { return names == null ? new String[0] : names; }

    /** Waits for n game frames to end, painting after each as the phone would. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Object tick = get(GameCanvas.class, "_tick");
            long until = System.currentTimeMillis() + 2000;
            while (tick.equals(get(GameCanvas.class, "_tick")) && System.currentTimeMillis() < until) Thread.yield();
            // Painting is skipped once the MIDlet has cleared its canvas.
            if (get(midlet, "canvas") != null) paint();
        }
    }

    public static void paint() {
        canvas.paint(screen.getGraphics());
    }

    /** A touch that one game frame sees. */
    public static void touch(int x, int y) {
        // A frame before, between and after, so the press and the release are each seen by their
        // own frame.
        frames(1);
        canvas.pointerPressed(x, y);
        frames(1);
        canvas.pointerReleased(x, y);
        frames(1);
    }

    /** A key press that one game frame sees. */
    public static void key(int keyCode) {
        frames(1);
        canvas.keyPressed(keyCode);
        frames(1);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** A touch in the middle of the rect at buttonRects[first..first+3], as the screen lays it out. */
    public static void touchRect(int first) {
        int[] r = GameCanvas.buttonRects;
        // Rects are stored flat as x, y, width, height; a rect of 10, 20, 40, 30 at first is
        // touched at (30, 35).
        touch(r[first] + r[first + 2] / 2, r[first + 1] + r[first + 3] / 2);
    }

    public static int selected() {
        return ((Byte) get(GameCanvas.class, "selectedIndex")).intValue();
    }

    /** Moves the main menu's highlight to entry index with its arrows, then taps that row. */
    public static void open(int index) {
        while (selected() < index) touchRect(4);
        while (selected() > index) touchRect(0);
        // The tapped row is the highlight's position in the visible window, not the entry index,
        // since the window scrolls.
        int cursor = ((Integer) get(canvas, "menuCursor")).intValue();
        touch(200, 140 + cursor * GameCanvas.itemSpacing + GameCanvas.itemHeight / 2);
        frames(2);
    }

    /** A saved slot as the record store holds it now. */
    public static byte slot(int i) {
        // The slots are reloaded from the store first, so the value is what is stored, not what
        // the game holds in memory.
        SaveData save = new SaveData();
        save.open();
        save.load();
        save.close();
        return SaveData.read((byte) i);
    }

    public static int state() {
        return ((Integer) get(canvas, "_gameState")).intValue();
    }

    /** Runs frames until the state is reached or about ten seconds of frames have passed. */
    public static boolean waitState(int state) {
        // At most 120 frames; false is returned rather than failing, so callers decide.
        for (int i = 0; i < 120 && state() != state; i++) frames(1);
        return state() == state;
    }

    /** Sound question (Yes), logo, splash: ends on the main menu. */
    public static void toMainMenu() { toMainMenu(true); }

    /** Sound question answered Yes (sound on) or No, logo, splash: ends on the main menu. */
    public static void toMainMenu(boolean sound) {
        // In this question rect 0 answers Yes and rect 4 answers No.
        touchRect(sound ? 0 : 4);
        waitState(0);
        touch(320, 180);
        waitState(1);
    }

    public static Object get(Object target, String name) {
        try {
            // A Class target reads a static field; only fields declared on that exact class are
            // found, never inherited ones.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            // Carries the field name, so a renamed field shows which lookup failed.
            throw new IllegalStateException(name, e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }
}
