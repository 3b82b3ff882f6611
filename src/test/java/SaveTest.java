/*
 * Checks that a battle saved on restart comes back as it was left when restart(false) loads it,
 * and that a battle saved after a side has won starts anew instead. The second test clears
 * Game.store for one save and expects SaveState to write no bytes, putting the store back
 * afterwards so later tests still have it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSavedBattleResumesAsItWasLeft() throws Exception {
        Host.restart(true);
        Unit swordsman = Game.units[0][0];
        Host.press(Host.FIRE, Host.UP, Host.FIRE);
        Host.waitFor(() -> !swordsman.isMovingNow());
        // The archer is selected and changes form, then the right soft key drops the selection.
        Host.press(Host.RIGHT, Host.DOWN, Host.DOWN, Host.FIRE, Host.LEFT_SOFT, Host.RIGHT_SOFT); // the archer changes form
        Game.units[1][1].active = false;
        Game.units[1][2].setMorale(40);
        // The turn number is kept to compare with the reloaded battle.
        int turn = Game.turn;
        // restart(false) loads the saved battle rather than a new one, as the asserts below show.
        Host.restart(false);
        assertEquals(3, Game.units[0][0].gridY);
        assertEquals(1, Game.units[0][1].form);
        assertEquals(10, Game.units[0][1].minDamage);
        assertFalse(Game.isAlive(Game.units[1][1]));
        assertEquals(40, Game.units[1][2].getMorale());
        assertEquals(turn, Game.turn);
        assertEquals(0, Game.side);
        Game.units[1][0].active = false;
        Game.units[1][2].active = false;
        Host.waitFor(() -> Game.winner == 0);
        Host.restart(false); // a battle saved at its end starts anew
        assertEquals(-1, Game.winner);
        assertTrue(Game.isAlive(Game.units[1][1]));
    }

    @Test
    public void withoutARecordStoreNothingIsWritten() throws Exception {
        Host.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.microedition.rms.RecordStore store = Game.store;
        Game.store = null;
        new SaveState().save(new DataOutputStream(bytes));
        // The store is put back before the assert, so a failing check still leaves Game with its
        // store.
        Game.store = store;
        assertEquals(0, bytes.size());
    }
}
