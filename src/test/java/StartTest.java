/*
 * Restarts a new battle and checks that the game view is on the display, the loop runs and has
 * painted a frame, the screen and board sizes match the shipped data, and the painted board shows
 * each unit's and terrain's colour in its cell.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void theBattleBoardShowsFromTheShippedData() throws Exception {
        Host.restart(true);
        assertSame(Game.view, Display.getDisplay(Main.instance).getCurrent());
        assertTrue(Game.running);
        Game.needsRedraw = true;
        Host.waitFor(() -> !Game.needsRedraw); // the loop has painted a frame
        assertEquals(176, GameUtils.screenWidth);
        assertEquals(5, Game.boardWidth);
        assertEquals(3, Game.units[1][0].typeId);
        Image board = Image.createImage(176, 220);
        Game.view.paint(board.getGraphics());
        // Cell (x, y) starts at pixel (x * 32, y * 32), and sampling 6 pixels in lands on the
        // unit; (1, 4) gives (38, 134).
        assertEquals(0x3060F0, Host.pixel(board, 32 + 6, 4 * 32 + 6)); // Blue's swordsman at (1, 4)
        assertEquals(0xE03030, Host.pixel(board, 32 + 6, 32 + 6)); // Red's knight at (1, 1)
        assertEquals(0x2E6B2E, Host.pixel(board, 32 + 2, 2)); // a wood at (1, 0)
        assertEquals(0x4E9A3E, Host.pixel(board, 2, 2)); // plain at (0, 0)
    }
}
