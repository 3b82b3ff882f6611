/*
 * Starts a fresh battle and drives it only through the view's key handler: blue selects and moves
 * its first unit two cells up, sends its other two units down, and the turn passes to red once
 * none can act. Red's first unit then attacks the swordsman, whose morale drops from 100 by the
 * damage dealt.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
    @Test
    public void selectMoveTurnAndAttackThroughTheKeys() throws Exception {
        Host.restart(true);
        Unit swordsman = Game.units[0][0];
        Unit archer = Game.units[0][1];
        Unit healer = Game.units[0][2];
        Host.press(Host.FIRE);
        assertEquals(0, Game.selectedIndex);
        Host.press(Host.UP, Host.UP, Host.FIRE);
        assertEquals(-1, Game.selectedIndex);
        assertTrue(Game.canUndo());
        // Moves run on the loop thread, so the test waits for them to end.
        Host.waitFor(() -> !swordsman.isMovingNow());
        assertEquals(1, swordsman.gridX);
        assertEquals(2, swordsman.gridY);
        Host.press(Host.RIGHT, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE, Host.UP, Host.FIRE);
        Host.press(Host.RIGHT, Host.DOWN, Host.FIRE, Host.UP, Host.FIRE);
        Host.waitFor(() -> Game.side == 1);
        assertEquals(2, Game.turn);
        assertEquals(4, archer.gridY);
        assertEquals(4, healer.gridY);
        // Red's knight, focused at (1, 1), attacks the swordsman below it
        assertEquals(1, Game.cursorY);
        Host.press(Host.FIRE, Host.DOWN, Host.FIRE);
        assertTrue(Game.lastDamage >= 5);
        assertEquals(100 - Game.lastDamage, swordsman.getMorale());
        assertFalse(Game.canAct[0]);
    }
}
