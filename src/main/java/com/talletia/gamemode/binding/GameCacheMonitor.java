/*
 * Keeps a set of package names in a preferences store named "cache_game", with each name stored as
 * both key and value. It plugs into CacheMonitor as its CacheActionMonitor. GameDataModel
 * registers it and reads the names back through getCachedPackages when choosing which live items
 * to append to the added list.
 */
package com.talletia.gamemode.binding;

import android.text.TextUtils;

import com.talletia.gamemode.data.structure.CacheMonitor;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.utils.GamePrefs;

import java.util.ArrayList;
import java.util.List;

public class GameCacheMonitor implements CacheMonitor.CacheActionMonitor {

    /**
     * Holds a package as a key only while it has been added and not removed since.
     */
    private GamePrefs cacheStore;

    public GameCacheMonitor() {
        cacheStore = GamePrefs.with("cache_game");
    }

    public void clear() {
        cacheStore.clear();
    }

    @Override
    public void add(ItemInfo item) {
        String pkg = item.getPackageName();
        // Null or empty package names are skipped, and a name already present is not written
        // again, so repeated adds change nothing.
        if (!TextUtils.isEmpty(pkg) && !cacheStore.contains(pkg)) {
            cacheStore.putString(pkg, pkg);
        }
    }

    @Override
    public void addAll(List<ItemInfo> items) {
        if (items == null) {
            return;
        }
        int size = items.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            String pkg = items.get(i).getPackageName();
            if (!TextUtils.isEmpty(pkg) && !cacheStore.contains(pkg)) {
                cacheStore.putString(pkg, pkg);
            }
        }
    }

    /**
     * Never returns null: a null or empty key list becomes a new empty list, which
     * filterNotInstalled treats as an empty cache.
     */
    public List<String> getCachedPackages() {
        List<String> list = cacheStore.getAllKeys();
        if(list == null || list.size() == 0){
            list = new ArrayList<String>();
        }
        return list;
    }

    @Override
    public void remove(ItemInfo item) {
        String pkg = item.getPackageName();
        if (!TextUtils.isEmpty(pkg) && cacheStore.contains(pkg)) {
            cacheStore.removeArray(pkg);
        }
    }

    @Override
    public void removeAll(List<ItemInfo> items) {
        if (items == null) {
            return;
        }
        int size = items.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            String pkg = items.get(i).getPackageName();
            if (!TextUtils.isEmpty(pkg) && cacheStore.contains(pkg)) {
                cacheStore.removeArray(pkg);
            }
        }
    }
}
