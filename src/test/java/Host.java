import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

// Starts the real MIDlet once, as MicroEmulator's Headless starts it, with the tests' own classes
final class Host {
    /**
     * Negative codes, as MicroEmulator gives the game keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            // The system class loader makes the MIDlet share the tests' static Game and Main.
            Headless.main(new String[] {"--appclassloader", "system", "Main"});
            started = true;
        }
    }

    // Ends the running battle, as destroyApp does, and starts the game again, as Main does;
    // fresh drops the saved game first
    static void restart(boolean fresh) throws Exception {
        start();
        // Saves and waits for the old loop to end before a new one starts.
        Game.shutdown(0);
        if (fresh) {
            try {
                // With the store gone, loadState starts from battle.txt.
                RecordStore.deleteRecordStore("save");
            } catch (Exception none) {
            }
        }
        new Game(Main.instance);
        // the old view is hidden after the new one shows, and its hideNotify pauses the game
        waitFor(() -> Display.getDisplay(Main.instance).getCurrent() == Game.view && Game.paused);
        // Tests then run unpaused.
        Game.paused = false;
    }

    // Key codes as MicroEmulator hands them to the view
    static void press(int... keys) {
        for (int key : keys) {
            Game.view.keyPressed(key);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 20 ms apart, about 2 seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped.
        return rgb[0] & 0xFFFFFF;
    }
}
