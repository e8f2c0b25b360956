/*
 * Checks the capital letter ItemInfo derives from a label and the order
 * GameDataModel.ItemSpellComparator gives by that letter. It also checks that IconCache fetches no
 * icon for an item that has no user set.
 */
package com.talletia.gamemode.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.talletia.gamemode.cache.IconCache;
import com.talletia.gamemode.data.structure.ItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemRulesTest {
    /**
     * The name is handed to setSpellCapital, which derives a capital from it rather than storing
     * it as given: a Chinese label gives its spelled initial, while null or a label starting with
     * a digit gives "#".
     */
    private static ItemInfo named(String name) {
        ItemInfo item = new ItemInfo();
        item.setName(name);
        item.setSpellCapital(name);
        return item;
    }

    @Test
    public void labelsSortByTheirSpellingWithUnspellableOnesLast() {
        assertEquals("W", named("王者荣耀").getSpellCapital());
        assertEquals("#", named(null).getSpellCapital());
        assertEquals("#", named("1945").getSpellCapital());

        List<ItemInfo> items = new ArrayList<>();
        // Every third index (0, 3, ..., 39, fourteen items) gets a "Game" label with capital G;
        // the other 26 start with '#'.
        for (int i = 0; i < 40; i++) {
            items.add(named(i % 3 == 0 ? "Game" + i : "#" + i));
        }
        GameDataModel.ItemSpellComparator comparator = new GameDataModel.ItemSpellComparator();
        // "#1" and "#2" compare as equal, so the comparator goes by the capital alone and not by
        // the whole label.
        assertEquals(0, comparator.compare(items.get(1), items.get(2)));
        Collections.sort(items, comparator);
        assertEquals("G", items.get(0).getSpellCapital());
        // Index 39 is the last of 40, so every '#' item sorts after every lettered one.
        assertEquals("#", items.get(39).getSpellCapital());
    }

    @Test
    public void anIconWithoutUserIsNotFetchedOrCached() {
        Application app = RuntimeEnvironment.getApplication();
        ItemInfo item = named("Notes");
        // The intent names a real component, but no user id is ever set on the item, and that
        // alone is expected to keep the icon null.
        item.setIntent(new Intent().setClassName("com.example.notes", "com.example.notes.Main").toUri(0));
        IconCache cache = new IconCache(app);
        cache.cacheIcons(Collections.singletonList(item));
        assertNull(item.getIcon());
    }
}
