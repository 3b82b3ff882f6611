/*
 * Drives the battle through key presses to check pausing and exit. The first test orders the
 * swordsman's move, pauses the app and hides and shows the view. It then expects the unit's pixel
 * position to hold while the move stays pending, "Paused" to be drawn over the board, and the next
 * key only to resume. The second test checks that destroyApp stops the loop, freezes the unit and
 * leaves one record in the "save" store.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseHoldsTheBattleUntilAKeyResumesIt() throws Exception {
        Host.restart(true);
        Unit swordsman = Game.units[0][0];
        Host.press(Host.FIRE, Host.UP, Host.UP, Host.FIRE);
        Main.instance.pauseApp();
        Game.view.hideNotify();
        assertTrue(Game.inBackground);
        Game.view.showNotify();
        assertFalse(Game.inBackground);
        Thread.sleep(100);
        // Pixel row is grid row times 32, the shift by 5, plus the offset in the cell; row 3 with
        // offset 10 gives 96 + 10 = 106.
        int y = (swordsman.gridY << 5) + swordsman.offsetY;
        Thread.sleep(200);
        assertEquals(y, (swordsman.gridY << 5) + swordsman.offsetY);
        assertTrue(swordsman.isMovingNow());
        Image screen = Image.createImage(176, 220);
        Game.view.paint(screen.getGraphics());
        assertEquals(0, Host.pixel(screen, 32 + 6, 4 * 32 + 6)); // "Paused" in place of the board
        Host.press(Host.DOWN); // any key resumes, and does nothing else
        assertFalse(Game.paused);
        assertEquals(1, swordsman.gridX);
        Host.waitFor(() -> swordsman.gridY == 2 && !swordsman.isMovingNow());
    }

    @Test
    public void exitSavesTheBattleAndStopsTheLoop() throws Exception {
        Host.restart(true);
        Unit swordsman = Game.units[0][0];
        Host.press(Host.FIRE, Host.UP, Host.FIRE);
        Main.instance.destroyApp(true);
        assertFalse(Game.running);
        int y = (swordsman.gridY << 5) + swordsman.offsetY;
        Thread.sleep(200);
        assertEquals(y, (swordsman.gridY << 5) + swordsman.offsetY);
        assertEquals(1, RecordStore.openRecordStore("save", false).getNumRecords());
    }
}
