import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.junit.Assert;

/**
 * Starts the real MIDlet in MicroEmulator's headless host inside the test JVM, presses keys on its
 * canvas and reads the game's static fields through the MIDlet's class loader. The host keeps one
 * in-memory record store for the whole JVM, so a restart finds what the last run saved.
 */
final class Phone {
    /**
     * STAR is the character code of '*'; digit keys are sent as their character codes, as cheat
     * does.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    private static MIDlet midlet;

    private Phone() {
    }

    /**
     * Starts a new instance of the MIDlet in a new class loader, ending the one before, and returns
     * at once.
     */
    static void start() throws Exception {
        // The first call launches the headless host with an in-memory record store and a 240x320
        // screen; later calls restart the MIDlet in the same host.
        if (midlet == null) {
            Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "--appclasspath", "target/classes",
                "--propertiesjad", "src/main/jad/msmiiplay.jad", "msmiiplay" });
        }
        else {
            // Only a MIDlet that is still current is destroyed, so one that has already ended is
            // not ended twice.
            if (MIDletBridge.getCurrentMIDlet() == midlet) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // A fresh instance is required, or every later field read would go to the old class
        // loader's copies.
        Assert.assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts a new instance and waits for its first menu: the main menu, or the language screen
     * while no language has been chosen.
     */
    static void startToMenu() throws Exception {
        start();
        // Ready means state 2 with screen mode 2; screen 2 is the language screen, and FIRE takes
        // its current choice to reach the main menu, screen 3.
        waitFor(() -> num("GameCanvas", "g_gameState") == 2 && num("Screen", "mode") == 2, 20000);
        if (num("Screen", "id") == 2) {
            key(FIRE);
        }
        Assert.assertEquals(3, num("Screen", "id"));
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    private static Field field(final String cls, final String name) throws Exception {
        // Each start loads the game classes anew, so statics must be looked up through the current
        // MIDlet's loader and not the test's own.
        final Field f = Class.forName(cls, true, midlet.getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(final String cls, final String name) throws Exception {
        return field(cls, name).get(null);
    }

    static int num(final String cls, final String name) throws Exception {
        final Object v = get(cls, name);
        // Boolean fields read as 1 or 0, so flags compare like numbers; any other non-number type
        // throws ClassCastException.
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    /**
     * A field of a game object, such as a Sprite's x.
     */
    static int num(final Object o, final String name) throws Exception {
        // getField sees public fields only, inherited ones included, unlike field(), which reads
        // declared fields of any access.
        return o.getClass().getField(name).getInt(o);
    }

    static void set(final String cls, final String name, final Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    private static Object canvas() throws Exception {
        return get("msmiiplay", "game");
    }

    static void press(final int code) throws Exception {
        canvas().getClass().getMethod("keyPressed", int.class).invoke(canvas(), code);
    }

    static void release(final int code) throws Exception {
        canvas().getClass().getMethod("keyReleased", int.class).invoke(canvas(), code);
    }

    /**
     * Waits for n frames of the game loop.
     */
    static void frames(final int n) throws Exception {
        for (int i = 0; i < n; ++i) {
            // This waits for the counter to change, not for a set value, so each pass takes at
            // least one frame and may wait up to 5 s.
            final int frame = num("GameCanvas", "elapsedFrames");
            waitFor(() -> num("GameCanvas", "elapsedFrames") != frame, 5000);
        }
    }

    /**
     * One press: held for two frames so the loop sees it, then released. The screen it leads to
     * is then painted, as the host would.
     */
    static void key(final int code) throws Exception {
        press(code);
        frames(2);
        release(code);
        frames(2);
        paint();
    }

    /**
     * Paints the canvas into an image of its size.
     */
    static void paint() throws Exception {
        // Same size as the device passed to the host at start.
        final Image image = Image.createImage(240, 320);
        canvas().getClass().getMethod("paint", Graphics.class).invoke(canvas(), image.getGraphics());
    }

    static void keys(final int... codes) throws Exception {
        for (int i = 0; i < codes.length; ++i) {
            key(codes[i]);
        }
    }

    /**
     * The cheat key, then four digits.
     */
    static void cheat(final String digits) throws Exception {
        key(STAR);
        for (int i = 0; i < 4; ++i) {
            // Needs at least four characters; each char goes in as its character code.
            key(digits.charAt(i));
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(final Condition c, final long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        // The condition is tested before the deadline, so one that already holds passes even with
        // millis 0.
        while (!c.holds()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * From the main menu, moves the choice to the line showing text index item and chooses it.
     */
    static void choose(final int item) throws Exception {
        final byte[] items = (byte[]) get("Screen", "items");
        int at = -1;
        // If the index appears on several lines, the last one is taken.
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == item) {
                at = i;
            }
        }
        Assert.assertTrue("no line " + item, at >= 0);
        // Only DOWN is pressed; each press takes four frames.
        while (num("Screen", "choice") != at) {
            key(DOWN);
        }
        key(FIRE);
    }

    /**
     * Back to the main menu from wherever the last test left the game: quits a level through the
     * pause menu, leaves any other screen with the back key.
     */
    static void home() throws Exception {
        // At most 100 rounds, each one key or one frame.
        for (int i = 0; i < 100; ++i) {
            final int state = num("GameCanvas", "g_gameState");
            if (state == 2 && num("Screen", "mode") == 2 && num("Screen", "id") == 3) {
                return;
            }
            if (state == 4) {
                if (num("GameWorld", "pauseState") == 0) {
                    key(SOFT_RIGHT);
                }
                // Choice 0 resumes play, so the choice moves down once to reach quit.
                if (num("GameWorld", "pauseChoice") == 0) {
                    key(DOWN);
                }
                key(FIRE);
            }
            else if (state == 2 && num("Screen", "id") != 16 && num("Screen", "id") != 17) {
                key(SOFT_RIGHT);
            }
            else {
                frames(1);
            }
        }
        Assert.fail("main menu not reached");
    }

    /**
     * Waits for play to start. The first tick of play drops any key held before it.
     */
    static void waitForPlay() throws Exception {
        waitFor(() -> num("GameCanvas", "g_gameState") == 4, 20000);
        // Two frames pass, so a key pressed after this is not dropped.
        frames(2);
    }
}
