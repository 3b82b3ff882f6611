/*
 * Checks an ItemList built from three labels, three values and a count: how many items are
 * enabled, which enabled item comes first from an index, and setting the entry under the cursor.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ItemListTest {
    @Test
    public void enabledItemsAndTheCurrentOne() {
        ItemList list = new ItemList(new String[] {"Sound", "Music", "Vibrate"}, new String[] {"On", "On", "Off"}, 3);
        assertEquals(3, list.countEnabled());
        list.enabled[0] = false;
        assertEquals(2, list.countEnabled());
        assertEquals(1, list.firstEnabled(0));
        list.enabled[1] = false;
        list.enabled[2] = false;
        // With every item disabled, the search from 0 finds nothing and gives -1.
        assertEquals(-1, list.firstEnabled(0));
        list.cursor = 2;
        // setCurrent stores its value in items at the cursor's index, here 2.
        list.setCurrent("On");
        assertEquals("On", list.items[2]);
    }
}
