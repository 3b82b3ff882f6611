/*
 * Tests the battle rules on a battle restarted before each test, with side 0's swordsman, archer
 * and healer and side 1's knight taken from Game.units. Some tests set fields and call Game and
 * Unit methods directly under Game's class lock; others drive the game through Host key presses.
 * Covered are flanking damage, an attack by a unit with no damage, a unit going off at zero
 * morale, the morale cap, undo, form changes, cursor mode and a side losing.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class RulesTest {
    private Unit swordsman;
    private Unit archer;
    private Unit healer;
    private Unit knight;

    @Before
    public void freshBattle() throws Exception {
        Host.restart(true);
        swordsman = Game.units[0][0];
        archer = Game.units[0][1];
        healer = Game.units[0][2];
        knight = Game.units[1][0];
    }

    /**
     * Sets only the grid cell, narrowed to bytes; offsets and movement are left as they were.
     */
    private static void place(Unit unit, int x, int y) {
        unit.gridX = (byte) x;
        unit.gridY = (byte) y;
    }

    // Selects the unit at (x, y) and sends it at the knight, at (1, 1)
    private static void attackTheKnightFrom(int x, int y) {
        // The first select picks the unit under the cursor, and the second, at (1, 1), names the
        // knight as its target.
        Game.cursorX = x;
        Game.cursorY = y;
        Game.select();
        Game.cursorX = 1;
        Game.cursorY = 1;
        Game.select();
    }

    /**
     * Seeds Game.random with 7 so every call rolls the same numbers, puts the knight back at 100
     * morale and clears the flank count; results of separate calls then differ only by what the
     * test changed between them.
     */
    private int hit(Unit attacker, Unit target) {
        Game.random = new Random(7);
        knight.setMorale(100);
        Game.targetCount = 0;
        attacker.calcDamage(target);
        return attacker.applyDamage(target);
    }

    @Test
    public void flankingAddsToTheDamage() {
        synchronized (Game.class) {
            place(swordsman, 1, 2);
            int alone = hit(swordsman, knight);
            assertEquals(0, Game.targetCount);
            place(archer, 2, 1);
            int notMelee = hit(swordsman, knight); // a ranged archer does not flank
            // Changing the archer's form at (2, 1), beside the knight, is what lets it count as a
            // flanker.
            archer.toggleForm(false);
            assertTrue(swordsman.attackUnit(knight, 0));
            int flanked = hit(swordsman, knight);
            assertEquals(alone, notMelee);
            assertTrue(flanked > alone);
            assertEquals(1, Game.targetCount);
            assertSame(archer, Game.targetList[0]);
            assertEquals(1, Game.getUnitCount()); // the attack's own list is kept around the flank count
            assertSame(knight, Game.getUnit(0));
        }
    }

    @Test
    public void aUnitWithNoDamageCannotAttack() {
        synchronized (Game.class) {
            place(healer, 1, 2);
            // Setting lastDamage to 9 first shows that the refused attack resets it to 0.
            Game.lastDamage = 9;
            assertFalse(healer.attackUnit(knight, 0));
            assertEquals(0, Game.lastDamage);
            attackTheKnightFrom(1, 2);
            assertEquals(100, knight.getMorale());
            // The healer's canAct entry, index 2, stays set because its attack never went through.
            assertTrue(Game.canAct[2]);
        }
    }

    @Test
    public void moraleAtZeroTakesAUnitOffAndMovesItsSidesFocus() {
        synchronized (Game.class) {
            place(swordsman, 1, 2);
            knight.setMorale(1);
            attackTheKnightFrom(1, 2);
            assertEquals(0, knight.getMorale());
            assertFalse(Game.isAlive(knight));
            // With the knight, index 0, off the board, side 1's targetIndex moves on to 1.
            assertEquals(1, Game.targetIndex[1]);
            assertFalse(Game.canAct[0]);
            assertFalse(Game.canUndo()); // an attack is no move to take back
        }
    }

    @Test
    public void moraleGainStopsAtAHundred() {
        knight.addMorale(30);
        assertEquals(100, knight.getMorale());
    }

    @Test
    public void undoPutsAMovedUnitBack() throws Exception {
        Host.press(Host.FIRE, Host.UP, Host.FIRE);
        // Selecting another unit and pressing the right soft key only drops that selection, so the
        // swordsman's move can still be undone by the next press.
        Host.press(Host.RIGHT, Host.DOWN, Host.DOWN, Host.FIRE, Host.RIGHT_SOFT); // a selection is only dropped
        assertEquals(-1, Game.selectedIndex);
        assertTrue(Game.canUndo());
        Host.press(Host.RIGHT_SOFT);
        // Row 4 is where the swordsman stood before it was moved up one.
        assertEquals(4, swordsman.gridY);
        assertFalse(swordsman.isMovingNow());
        assertTrue(Game.canAct[0]);
        assertFalse(Game.canUndo());
    }

    @Test
    public void aFormChangeUsesTheOtherFormsStats() throws Exception {
        // FIRE selects the swordsman and the left soft key changes its form, which uses up its
        // action.
        Host.press(Host.FIRE, Host.LEFT_SOFT);
        assertEquals(1, swordsman.form);
        assertEquals(14, swordsman.minDamage);
        assertEquals(14, swordsman.defense);
        assertTrue(swordsman.hasActed);
        Host.press(Host.LEFT_SOFT); // once a turn
        assertEquals(1, swordsman.form);
        assertFalse(Game.canCommand());
    }

    @Test
    public void cursorModeOffCyclesTheLivingUnits() {
        Host.press(Host.FIRE); // selected: runAction(4) asks the unit, not the undo
        assertEquals(1, GameView.runAction(4));
        Host.press(Host.RIGHT_SOFT, 42); // '*': cursor mode off
        // With the healer inactive, RIGHT steps from index 0 to the archer at 1, then past the
        // healer back to 0, and the cursor follows to the swordsman's row 4.
        healer.active = false;
        Host.press(Host.RIGHT);
        assertEquals(1, Game.targetIndex[0]);
        Host.press(Host.RIGHT);
        assertEquals(0, Game.targetIndex[0]);
        assertEquals(4, Game.cursorY);
        Host.press(35, Host.UP); // '#': the cursor moves again
        assertEquals(3, Game.cursorY);
    }

    @Test
    public void aSideWithNoLivingUnitLoses() throws Exception {
        // Every side 0 unit is set inactive, then the running loop is awaited until it names side
        // 1 the winner.
        for (int i = 0; i < Game.unitsPerSide; i++) {
            Game.units[0][i].active = false;
        }
        Host.waitFor(() -> Game.winner == 1);
        assertFalse(Game.animating);
        // Once a winner is set, FIRE selects nothing.
        Host.press(Host.FIRE);
        assertEquals(-1, Game.selectedIndex);
    }
}
