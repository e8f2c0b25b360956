/*
 * Thin wrapper that forwards each call to the icon cache in the cache package, which looks icons
 * up by component or package name together with a user profile.
 */
package com.talletia.gamemode.binding;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.user.UserProfile;

import java.util.List;

public class IconCache {

    private com.talletia.gamemode.cache.IconCache diskCache;

    public IconCache(Context context) {
        diskCache = new com.talletia.gamemode.cache.IconCache(context);
    }

    public void cacheItems(List<ItemInfo> items) {
        diskCache.cacheIcons(items);
    }

    /**
     * Only empties the underlying cache; reloading from the database happens in clearAll.
     */
    public void reloadAll() {
        diskCache.clear();
    }

    public void refreshPackage(String pkgName,UserProfile user) {
        diskCache.removeIcon(pkgName, user);
    }

    /**
     * Reloads the underlying cache from its database rather than emptying it.
     */
    public void clearAll() {
        diskCache.loadCacheFromDb();
    }

    public Drawable getIcon(ComponentName component, UserProfile userProfile) {
        return diskCache.getIcon(component, userProfile);
    }
}
