/*
 * Keeps app icons in a memory map keyed by component and user profile, backed by an IconDatabase
 * table where each icon is stored as a scaled PNG with its label and the profile's serial number.
 * cacheIcons fills both layers, first asking GameModeManager for any icon an item lacks;
 * loadCacheFromDb rebuilds the map from the table page by page and deletes rows whose component or
 * profile no longer resolves. getIcon never reads the table, so the map holds entries only after
 * one of those two calls. UserProfileManager converts profiles to and from the serial numbers kept
 * in the profileId column.
 */
package com.talletia.gamemode.cache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.user.UserProfile;
import com.talletia.gamemode.user.UserProfileManager;
import com.talletia.gamemode.utils.ComponentKey;
import com.talletia.gamemode.utils.GameModeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IconCache {
    private final Context context;
    private final IconDatabase database;
    /**
     * Starts sized for 50 entries and grows as needed; values are either the provider's original
     * drawables or BitmapDrawables rebuilt from stored PNGs, depending on which call stored them.
     */
    private final HashMap<ComponentKey, Drawable> memoryCache = new HashMap(50);
    private UserProfileManager profileManager = null;
    private GameModeManager iconProvider = null;

    public IconCache(Context context) {
        this.context = context;
        this.database = new IconDatabase(context);
        this.profileManager = UserProfileManager.getInstance(context);
        this.iconProvider = GameModeManager.getInstance(context);
    }

    /**
     * Memory lookup only: a miss returns null and does not fall back to the table, even when the
     * icon is stored there.
     */
    public synchronized Drawable getIcon(ComponentName name, UserProfile user) {
        Drawable drawable;
        ComponentKey key = new ComponentKey(name, user);
        drawable = this.memoryCache.get(key);
        return drawable;
    }

    /**
     * Matches on package name and on UserProfile.equals; when isJellyBeanMr1OrLater is false, all
     * profiles compare equal, so every profile's entries for the package are dropped.
     */
    public void removeFromMemory(String packageName, UserProfile user) {
        // Keys are gathered first and removed in a second pass, because removing from the HashMap
        // while iterating its keySet would throw ConcurrentModificationException.
        Set<ComponentKey> keys = new HashSet();
        for (ComponentKey key : this.memoryCache.keySet()) {
            if (key.component.getPackageName().equals(packageName) && key.extra.equals(user)) {
                keys.add(key);
            }
        }
        for (ComponentKey key : keys) {
            this.memoryCache.remove(key);
        }
    }

    public synchronized void cacheIcons(List<ItemInfo> items) {
        // Null or empty input only logs; nothing is written to memory or the table.
        if (items == null || items.size() <= 0) {
            Log.w("GameIconCache", "save data is null!");
        } else {
            List<ContentValues> values = new ArrayList();
            for (ItemInfo item : items) {
                ComponentKey componentKey =
                        new ComponentKey(item.getComponentName(), item.getUser());
                // An item without an icon gets one from the provider, and setIcon writes it back
                // into the caller's ItemInfo; an intent string that parses to null leaves the icon
                // missing, so the item is skipped below.
                if (item.getIcon() == null && item.getUser() != null) {
                    Intent intent = GameModeUtils.parseIntentUri(item.getIntent());
                    if (intent != null) {
                        item.setIcon(
                                this.iconProvider.getIcon(intent, item.getUser().getHandle()));
                    }
                }
                // Only items with an icon, a user and a component are stored; the rest are dropped
                // from both memory and table without a log.
                if (!(item.getIcon() == null
                        || item.getUser() == null
                        || item.getComponentName() == null)) {
                    values.add(
                            buildContentValues(
                                    item.getComponentName(),
                                    item.getIcon(),
                                    item.getName(),
                                    item.getUser()));
                    // Memory keeps the full drawable while the row gets the scaled PNG, so a later
                    // loadCacheFromDb can yield an icon of a different size.
                    this.memoryCache.put(componentKey, item.getIcon());
                }
            }
            // One batch write after the loop; the (componentName, profileId) primary key lets
            // re-caching the same item replace its row.
            this.database.insertOrReplaceAll(values);
        }
    }

    public synchronized void loadCacheFromDb() {
        List<String> dirtyComponentNames = new ArrayList();
        int rowCount = this.database.count();
        if (rowCount > 0) {
            // The table is read in pages of 50 rows; any read error wipes the cache and stops.
            int batchCount = 50;
            // Ceiling division: 120 rows give 2 full pages plus 1, so three queries at offsets 0,
            // 50 and 100.
            int batchNum = rowCount / 50;
            if (rowCount % 50 != 0) {
                batchNum++;
            }
            int offset = 0;
            int index = 0;
            while (index < batchNum) {
                Cursor cursor = null;
                try {
                    Log.d(
                            "GameIconCache",
                            "initCacheFromDB index:" + offset + ",offset:" + batchCount);
                    cursor = this.database.queryRange(offset, batchCount);
                    // The offset advances right after the query, so the next page starts 50 rows
                    // later whatever this page returns.
                    offset += 50;
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String componentString =
                                    cursor.getString(cursor.getColumnIndex("componentName"));
                            ComponentName componentName =
                                    ComponentName.unflattenFromString(componentString);
                            int colIconId = cursor.getColumnIndex("icon");
                            // decodeBitmap gives null for an unreadable blob; that null is still
                            // wrapped and cached.
                            Drawable icon =
                                    bitmapToDrawable(
                                            this.database.decodeBitmap(cursor, colIconId, null));
                            long sn = cursor.getLong(cursor.getColumnIndex("profileId"));
                            // With the legacy manager any serial maps to the current profile; the
                            // multi-user managers return null for a serial with no matching user.
                            UserProfile user = this.profileManager.getProfileBySerial(sn);
                            // Unresolvable rows are only collected here and deleted after every
                            // page is read; deleting them now would shift rows past the later
                            // offsets.
                            if (componentName == null || user == null) {
                                Log.e(
                                        "GameIconCache",
                                        "Warning initCacheFromDB return null componentString:"
                                                + componentString);
                                dirtyComponentNames.add(componentString);
                            } else {
                                this.memoryCache.put(new ComponentKey(componentName, user), icon);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Any exception discards everything: the dirty list, the whole memory map and
                    // the table, which is recreated empty; the finally block still closes the
                    // cursor before the return.
                    e.printStackTrace();
                    Log.e("GameIconCache", "initCacheFromDB Execute Error :" + e.getMessage());
                    dirtyComponentNames.clear();
                    this.memoryCache.clear();
                    this.database.recreateTable();
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                index++;
            }
        }
        Log.w("GameIconCache", "Processing dirty list: " + dirtyComponentNames.size());
        // Also runs when the table was empty, then with an empty list.
        removeByComponentNames(dirtyComponentNames);
    }

    /**
     * LIKE 'pkg/%' matches the flattened names of every component in the package; profileId is
     * compared against the serial number as text, e.g. '0' under the legacy manager.
     */
    public synchronized void removeIcon(String packageName, UserProfile user) {
        removeFromMemory(packageName, user);
        this.database.deleteRows(
                "componentName LIKE ? AND profileId = ?",
                new String[] {
                    packageName + "/%", Long.toString(this.profileManager.getSerialNumber(user))
                });
    }

    public synchronized void clear() {
        this.memoryCache.clear();
        this.database.recreateTable();
    }

    /**
     * componentName in 'package/class' form and the profile serial together make the table's
     * primary key; icon and label come from toContentValues, which scales and PNG-encodes the
     * bitmap.
     */
    private ContentValues buildContentValues(
            ComponentName component, Drawable icon, String label, UserProfile user) {
        Bitmap iconBitmap = drawableToBitmap(icon);
        ContentValues values = this.database.toContentValues(iconBitmap, label);
        values.put("componentName", component.flattenToString());
        values.put("profileId", Long.valueOf(this.profileManager.getSerialNumber(user)));
        return values;
    }

    /**
     * Drawable.getOpacity returns PixelFormat.OPAQUE (-1) for drawables without alpha, which get
     * RGB_565; all others get ARGB_8888. A drawable reporting no intrinsic size (-1) makes
     * createBitmap throw, and setBounds changes the bounds of the drawable passed in.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Config config =
                drawable.getOpacity() != -1 ? Config.ARGB_8888 : Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Drawable bitmapToDrawable(Bitmap bitmap) {
        // Passing the context's resources lets the BitmapDrawable take the display density.
        return new BitmapDrawable(this.context.getResources(), bitmap);
    }

    private void removeByComponentNames(List<String> componentNames) {
        // Exact-name delete for each entry, covering every profile stored under that name.
        for (String componentName : componentNames) {
            this.database.deleteRows("componentName=?", new String[] {componentName});
        }
    }
}
