/*
 * Checks the launchable apps GameModeManager.getAllItems returns. With a favourites provider
 * registered under LauncherAppLoader.launcherAuthority, only the Notes row is listed: the
 * favourites row without a component is dropped, and Mail, installed but not a favourite, does not
 * appear. A package installed in two user profiles gives one item per profile, both from
 * GameModeManager and from GameDataModel.loadAllItems.
 */
package com.talletia.gamemode.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;

import com.talletia.gamemode.Host;
import com.talletia.gamemode.binding.GameDataModel;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.model.GameModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherScanTest {
    /** The vendor launcher's favourites: a row without a component, then a real app. */
    public static class Favorites extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor offers only the intent and profileId columns.
            MatrixCursor cursor = new MatrixCursor(new String[] {"intent", "profileId"});
            // This URI has an action but no component, so it names no app.
            cursor.addRow(new Object[] {"#Intent;action=android.intent.action.VIEW;end", 0});
            cursor.addRow(new Object[] {new Intent(Intent.ACTION_MAIN).setClassName("com.example.notes",
                    "com.example.notes.Main").toUri(0), 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The query is all the test needs; this and the other write methods return empty
            // results.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void favouritesComeFirstAndARowWithoutComponentIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        Host.installApp(app, "com.example.notes", "Notes");
        Host.installApp(app, "com.example.mail", "Mail");
        // Registering under this authority sends content resolver queries for it to Favorites.
        Robolectric.setupContentProvider(Favorites.class, LauncherAppLoader.launcherAuthority);

        List<GameModeManager.LauncherItem> items = GameModeManager.getInstance(app).getAllItems(true);
        assertEquals(1, items.size());
        assertEquals("Notes", items.get(0).getLabel());
    }

    @Test
    public void everyProfileIsScannedAndEachKeepsItsOwnCopy() {
        Application app = RuntimeEnvironment.getApplication();
        UserManager users = app.getSystemService(UserManager.class);
        UserHandle work = UserHandle.of(10);
        UserHandle clone = UserHandle.of(11);
        // After addUserProfile, UserManager reports these handles as profiles of the current user.
        shadowOf(users).addUserProfile(work);
        shadowOf(users).addUserProfile(clone);
        // The same package is installed separately in profiles 10 and 11.
        Host.installApp(app, "com.example.notes", "Notes", work);
        Host.installApp(app, "com.example.notes", "Notes", clone);

        // Two items, not one: copies of the same package are not merged across profiles.
        assertEquals(2, GameModeManager.getInstance(app).getAllItems(true).size());
        List<ItemInfo> all = new GameDataModel(app, GameModel.getInstance(app)).loadAllItems(true);
        assertEquals(2, all.size());
    }
}
