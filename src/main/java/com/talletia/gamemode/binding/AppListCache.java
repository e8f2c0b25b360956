/*
 * Base for an app-list cache that registers itself with the game-mode manager and turns its
 * callbacks into abstract hooks for subclasses. A data change calls reloadItems, and a package
 * change is routed by its action code to the add, remove or update hook. The item lists and the
 * monitor are protected state for subclasses to manage, and reads of sharedItems go through lock.
 */
package com.talletia.gamemode.binding;

import android.content.Context;
import android.os.UserHandle;

import com.talletia.gamemode.data.structure.CacheMonitor;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.launcher.GameModeManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppListCache implements GameModeManager.DataCallback {

    protected final List<ItemInfo> items = new ArrayList<ItemInfo>();
    protected final List<ItemInfo> sharedItems = new ArrayList<ItemInfo>();
    protected final CacheMonitor monitor=new CacheMonitor();

    /**
     * Monitor for sharedItems reads; it is a different monitor from the instance lock that
     * clearItems and clearMonitor hold.
     */
    protected final Object lock = new Object();
    protected GameModeManager launcher;

    // 注册数据变化回调
    public AppListCache(Context context) {
        // Passing this to setDataCallback lets the manager's later data and package events reach
        // reloadItems and the package hooks.
        this.launcher = GameModeManager.getInstance(context);
        launcher.setDataCallback(this);
    }

    @Override
    public void onGameDataChanged() {
        reloadItems();
    }
    protected abstract void reloadItems();

    public synchronized void clearItems() {
        items.clear();
    }

    public synchronized void clearMonitor(){
        monitor.clear();
    }

    // 返回 sharedItems 的副本
    public List<ItemInfo> getSharedItems() {
        synchronized (lock) {
            // A fresh list lets callers iterate without holding lock while sharedItems keeps
            // changing.
            return new ArrayList<ItemInfo>(sharedItems);
        }
    }

    public List<ItemInfo> getCachedItems(){ return monitor.getCache(); }



    /**
     * 按包变化类型分发：1 安装，2 更新，3、4 删除（同样处理）
     */
    @Override public void onGamePackageChanged(int action, UserHandle user, String... pkgName) {
        // Example: action 4 with names {"a","b"} reaches onPackagesRemoved with both names; any
        // code outside 1 to 4 matches no case and is ignored.
        switch (action) {
            case 1:
                onPackagesAdded(user, pkgName);
                break;

            case 3:
            case 4:
                onPackagesRemoved(user, pkgName);
                break;

            case 2:
                onPackagesUpdated(user, pkgName);
                break;
        }
    }
    protected abstract void onPackagesAdded(UserHandle user, String... pkgName);
    protected abstract void onPackagesRemoved(UserHandle user, String... pkgName);
    protected abstract void onPackagesUpdated(UserHandle user, String... pkgName);

}
