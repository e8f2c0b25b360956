/*
 * Exercises FinalDb on the test application's database. One handle stays open throughout, while a
 * second is opened and closed for a single read; both see the same rows. saveBindId writes
 * increasing ids back into the item, and update with a given id moves a row. findAll returns rows
 * in id order with only the stored columns filled.
 */
package com.talletia.gamemode.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talletia.gamemode.data.structure.ItemInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinalDbTest {
    private static ItemInfo item(String name) {
        ItemInfo item = new ItemInfo();
        item.setName(name);
        // The intent URI carries the component "name/.Main", which getComponentName reads back;
        // for "a" that is a/.Main.
        item.setIntent("#Intent;component=" + name + "/.Main;end");
        item.setUserId(7);
        item.setIcon(null);
        return item;
    }

    @Test
    public void rowsKeepTheirIdsOrderAndOnlyStoredFields() {
        Application app = RuntimeEnvironment.getApplication();
        FinalDb longLived = FinalDb.create(app);
        assertTrue(longLived.findAll(ItemInfo.class).isEmpty());
        ItemInfo a = item("a");
        ItemInfo b = item("b");
        // checked is set before saving but reads false after reloading, so it is not a stored
        // column.
        a.setChecked(true);
        longLived.saveBindId(a);
        longLived.saveBindId(b);
        assertTrue(b.getId() > a.getId());

        // Swapping ids, as a move does, swaps the order that findAll gives.
        long aId = a.getId();
        // update(item, id) writes the item's fields under the given id: a first takes b's id, then
        // b takes the id a had, which was saved beforehand.
        longLived.update(a, b.getId());
        longLived.update(b, aId);
        FinalDb shortLived = FinalDb.create(app);
        List<ItemInfo> rows = shortLived.findAll(ItemInfo.class);
        // Closing the second handle leaves the long-lived one usable, as the delete below shows.
        shortLived.close();
        assertEquals("b", rows.get(0).getName());
        assertEquals("a", rows.get(1).getName());
        assertEquals(7, rows.get(1).getUserId());
        assertEquals("a/.Main", rows.get(1).getComponentName().flattenToShortString());
        assertTrue(!rows.get(1).isChecked());

        // The row deleted is the reloaded copy of b, so delete only needs an object carrying the
        // stored id.
        longLived.delete(rows.get(0));
        assertEquals(1, longLived.findAll(ItemInfo.class).size());
    }
}
