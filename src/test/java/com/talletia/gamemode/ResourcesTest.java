/*
 * Checks that the application Robolectric builds from the manifest is a GameApplication and is the
 * same object as its static context. It then checks each id pinned in public.xml against the
 * constant of the same name in UpgradeLayoutIds or UpgradeStringIds. It also checks that the
 * resource table maps each such id back to that name.
 */
package com.talletia.gamemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;

import com.talletia.mifavor.upgrade.UpgradeLayoutIds;
import com.talletia.mifavor.upgrade.UpgradeStringIds;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void manifestStartsTheApplicationAndPinnedIdsNameTheirResources() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        assertSame(app, GameApplication.getAppContext());
        Resources res = app.getResources();
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")));
        // The pattern only matches entries whose attributes come in the order type, name, id, with
        // the id written after a 0x prefix; an entry written any other way is silently skipped and
        // only shows up as a lower count at the end.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        int pinned = 0;
        while (m.find()) {
            // Only "layout" entries go to the layout class; every other type is looked up in the
            // string class, so a pinned entry of another type fails with NoSuchFieldException
            // unless that class has the field.
            Class<?> ids = m.group(1).equals("layout") ? UpgradeLayoutIds.class : UpgradeStringIds.class;
            // getInt(null) reads a static field, so each pinned name must be a static int there.
            int id = ids.getField(m.group(2)).getInt(null);
            assertEquals(Integer.parseInt(m.group(3), 16), id);
            assertEquals(m.group(2), res.getResourceEntryName(id));
            pinned++;
        }
        assertEquals(22, pinned);
        // The expected text shows update_version takes one placeholder and prints it after
        // "Version: ".
        assertEquals("Version: 2.0", app.getString(UpgradeStringIds.update_version, "2.0"));
    }
}
