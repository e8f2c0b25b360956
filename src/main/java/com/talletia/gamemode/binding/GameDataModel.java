/*
 * Keeps the in-memory app lists behind the game mode pages, all guarded by lock: items holds every
 * launchable entry, sharedItems the ones added to the page, and monitor the remaining ones. The
 * load methods build on one another: loadAddedItems matches stored rows against items filled by
 * loadAllItems, and loadNotAddedItems takes whatever in items is not in sharedItems, so they must
 * run in that order. Package add, update and remove events change these lists off the main thread,
 * write changes through ItemDataStore and refresh IconCache. They then have every GameModel
 * callback rebind both pages on the main thread. saveItems, deleteItem and sortItems apply edits
 * to the added list and write the same change to storage.
 */
package com.talletia.gamemode.binding;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.launcher.LauncherAppsManager;
import com.talletia.gamemode.launcher.GameModeManager;
import com.talletia.gamemode.model.GameModel;
import com.talletia.gamemode.user.UserProfile;
import com.talletia.gamemode.user.UserProfileManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// jobs include:
// 1. init items
// 2. load the data or refresh them when the apk changed
// 3. sort the data
//
public class GameDataModel extends AppListCache {

    private IconCache iconCache;
    /**
     * Stored rows for added items; sortItems keeps their ids in step with positions in
     * sharedItems.
     */
    private ItemDataStore itemStorage;
    private UserProfileManager userHelper;
    private Context context;
    private GameModel pageHost;
    /**
     * Package cache consulted by filterNotInstalled; also handed to monitor in the constructor.
     */
    private GameCacheMonitor cacheMonitor;

    public GameDataModel(Context context, GameModel pageHost) {
        super(context);
        this.pageHost = pageHost;
        userHelper = UserProfileManager.getInstance(context);
        this.context = context;
        iconCache = new IconCache(context);
        itemStorage = new ItemDataStore(this.context);
        cacheMonitor = new GameCacheMonitor();
        // Relies on the superclass constructor having already set up monitor, so this must stay
        // after the super call.
        monitor.setCacheActionMonitor(cacheMonitor);
    }

    @Override
    protected void reloadItems() {
        Log.d("GameModel-Data", "onDoGameDataChanged in.");
        pageHost.setForceLoad(true);
    }

    public ItemDataStore getItemStorage() {
        synchronized (lock) {
            return itemStorage;
        }
    }

    /**
     * Returns a new list, so callers may change it freely; it filters items, not sharedItems,
     * keeping launcher components in their current order.
     */
    public List<ItemInfo> getGameAppList() {
        Log.d("GameModel-Data", "get gameapplist in.");
        List<ItemInfo> gameList = new ArrayList<ItemInfo>();
        synchronized (lock) {
            int len = items.size();
            ItemInfo item;
            for (int i = 0; i < len; i++) {
                item = items.get(i);
                if (launcher.isLauncherComponent(item.getComponentName())) {
                    gameList.add(item);
                    Log.d("GameModel-Data", "get gameapplist pkg = " + item.getPackageName());
                }
            }
        }
        Log.d("GameModel-Data", "get gameapplist out : " + gameList.size());
        return gameList;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public GameCacheMonitor getCacheMonitor() {
        return cacheMonitor;
    }

    /**
     * Rebuilds sharedItems from stored rows. Each row is mapped to its live counterpart in items,
     * which then takes the stored id, intent, type and user. Rows with no live match are dropped.
     * The rows are read before lock is taken.
     */
    public List<ItemInfo> loadAddedItems() {
        Log.d("GameModel-Data", "init addDataList in.");
        StringBuilder addListStr = new StringBuilder();
        List<ItemInfo> addItems = new ArrayList<ItemInfo>();
        List<ItemInfo> tmpList = itemStorage.loadAllItems();

        synchronized (lock) {
            sharedItems.clear();

            int size = tmpList.size();
            for (int i = 0; i < size; i++) {
                ItemInfo tmpItem = tmpList.get(i);
                // Stored rows keep only the profile serial in userId; this restores the profile
                // object that the matched live item will carry.
                tmpItem.setUser(userHelper.getProfileBySerial(tmpItem.getUserId()));
                ItemInfo item = findMatchingItem(tmpItem);
                String pkg = tmpItem.getPackageName();
                // Duplicate check by substring on the log text, per package and user: "pkg = a.b@0,"
                // also matches an earlier "pkg = x.a.b@0,". Only packages that matched a live item
                // are appended, so an unmatched entry never blocks a later one.
                pkg = pkg + "@" + tmpItem.getUserId();
                if (addListStr.toString().contains("pkg = " + pkg + ",")) {
                    Log.w("GameModel-Data", "init Add List double apk, pkg = " + pkg);
                    continue;
                }
                // The live instance, not the stored one, goes into the list, so sharedItems and
                // items share objects and later contains and remove calls on both lists refer to
                // the same item.
                if (item != null) {
                    item.setId(tmpItem.getId());
                    item.setIntent(tmpItem.getIntent());
                    item.setItemType(tmpItem.getItemType());
                    item.setUser(tmpItem.getUser());
                    addItems.add(item);
                    addListStr.append("pkg = " + pkg).append(", Name = ").append(tmpItem.getName()).append(";\n");
                }
            }

            // Appends live launcher components that are not yet added and whose package is missing
            // from the cache, after the stored ones, and writes them to storage. With an empty
            // cache nothing is appended.
            List<ItemInfo> needRemoveItems = filterNotInstalled(addItems);
            itemStorage.saveItems(needRemoveItems);
            addItems.addAll(needRemoveItems);
            sharedItems.addAll(addItems);
        }

        Log.d("GameModel-Data", "init addDataList out, size = " + addItems.size() + ", addList = " + addListStr);
        return addItems;
    }

    /**
     * Refills monitor from scratch with every item not in sharedItems, sorted by
     * ItemSpellComparator, and returns that same sorted list. The log string lists the names of
     * all items, added or not.
     */
    public List<ItemInfo> loadNotAddedItems() {
        List<ItemInfo> notAddItems = new ArrayList<ItemInfo>();
        StringBuilder notAddListStr = new StringBuilder();
        synchronized (lock) {
            clearMonitor();

            int size = items.size();
            ItemInfo item;
            for (int i = 0; i < size; i++) {
                item = items.get(i);
                if (!sharedItems.contains(item)) {
                    notAddItems.add(item);
                }
                notAddListStr.append("name = ").append(item.getName()).append(", ");
            }

            Collections.sort(notAddItems, new ItemSpellComparator());
            monitor.addAll(notAddItems, true);
        }
        Log.d("GameModel-Data", "init notAddList out, size = " + notAddItems.size() +  ", notaddList = " + notAddListStr);
        return notAddItems;
    }

    /**
     * Linear search by ItemInfo.equals that returns the instance held in items rather than the
     * argument, or null if there is no match. It takes no lock itself; the callers here hold lock
     * while calling it.
     */
    public ItemInfo findMatchingItem(ItemInfo item) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            ItemInfo value = items.get(i);
            if (value.equals(item)) {
                return value;
            }
        }
        return null;
    }

    @Override
    protected void onPackagesUpdated(final UserHandle user, final String... packages) {
        Log.i("GameModel-Data", "onOpUpdate in. packages = " + packages);

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Log.d("GameModel-Data", "onOpUpdate call ...");
                try {
                    for (int i = 0; i < packages.length; i++) {
                        String pkg = packages[i];
                        UserProfile curUser = UserProfile.fromUserHandle(user);
                        // An empty result means the package has no activities, or none the
                        // launcher knows, and sends it down the removal branch.
                        List<GameModeManager.LauncherItem> app = queryLaunchEntries(context, pkg, user);

                        if (app.size() == 0) {
                            // No launchable activity is left: remove any item
                            // that matches the package and the user.
                            ItemInfo curItem = null;
                            synchronized (lock) {
                                // Only the first item for this package and user is removed, even
                                // if the package had several entries.
                                curItem = findItemByPackageAndUser(pkg, curUser);
                                if (curItem != null) {
                                    items.remove(curItem);
                                    sharedItems.remove(curItem);
                                    monitor.remove(curItem);
                                }
                            }
                            // delete item from item db.
                            if (curItem != null) {
                                // The row is deleted after lock is released, and only when an item
                                // was found and detached above.
                                itemStorage.deleteItem(curItem);
                            }
                        } else {
                            List<ItemInfo> addItems = new ArrayList<ItemInfo>();
                            synchronized (lock) {
                                for (GameModeManager.LauncherItem launcherItem : app) {
                                    ItemInfo item = toItemInfo(launcherItem);
                                    ItemInfo curItem = findMatchingItem(item);

                                    // update intent, label and icon for an existing item
                                    if (curItem != null) {
                                        Log.d("GameModel-Data", "onOpUpdate Name: "
                                                + curItem.getName() + ",Cm: "
                                                + curItem.getComponentName());
                                        curItem.setIntent(item.getIntent());
                                        curItem.setName(item.getName());
                                        // The spell capital is derived again from the new label,
                                        // so ItemSpellComparator sorts the item under its new
                                        // name.
                                        curItem.setSpellCapital(item.getName());
                                        curItem.setIcon(item.getIcon());
                                        addItems.add(curItem);
                                    } else { // adding item
                                        // A new entry from the excluded package never enters
                                        // items. Other new entries split by launcher component:
                                        // those go to the added list and storage, the rest only to
                                        // monitor.
                                        if (!"com.talletia.gamemode".equals(item.getPackageName())) {
                                            items.add(item);
                                            if (launcher.isLauncherComponent(item.getComponentName())) {
                                                sharedItems.add(item);
                                                monitor.getMonitor().add(item);
                                                itemStorage.saveItem(item);
                                            } else {
                                                monitor.add(item);
                                            }
                                            addItems.add(item);
                                        }
                                    }
                                }
                            }

                            // Icons are refreshed for the whole package, then the touched items,
                            // updated or new, are cached again.
                            iconCache.refreshPackage(pkg, curUser);
                            iconCache.cacheItems(addItems);
                        }
                    }
                    // Reached only if every package was processed. Any exception skips the
                    // remaining packages and goes to onError, which only logs, so no rebind
                    // happens.
                    subscriber.onNext(new Boolean(true));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Log.d("GameModel-Data", "update, onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("GameModel-Data", "update, onError", e);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        Log.d("GameModel-Data", "onOpUpdate onNext start callback ...");
                        // Both the main page and the edit page are rebound for every registered
                        // callback.
                        pageHost.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                for (GameModel.GameModelCallback cb : pageHost.getCallbacks()) {
                                    cb.bindItems();
                                    cb.bindEditPageItems();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Returns the first item whose package and user both equal the arguments, skipping items that
     * lack either one. An empty package or a null user yields null without scanning. Unlike
     * findMatchingItem it matches on the package, not on a single entry; the callers here hold
     * lock.
     */
    public ItemInfo findItemByPackageAndUser(String pkg, UserProfile curUser) {
        // try to find any item for the package and user
        if (!TextUtils.isEmpty(pkg) && curUser != null) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                ItemInfo item = items.get(i);
                if (item.getPackageName() == null ||
                        item.getUser() == null ) {
                    // pass
                } else if (item.getPackageName().equals(pkg)
                        && item.getUser().equals(curUser)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPackagesRemoved(UserHandle user, String... packages) {
        Log.i("GameModel-Data", "onOpRemove in. packages = " + packages);
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Log.d("GameModel-Data", "onOpRemove call ...");
                try {
                    for (int i = 0; i < packages.length; i++) {
                        String pkg = packages[i];
                        UserProfile curUser = UserProfile.fromUserHandle(user);
                        ItemInfo curItem = null;
                        synchronized (lock) {
                            curItem = findItemByPackageAndUser(pkg, curUser);
                            if (curItem != null) {
                                Log.d("GameModel-Data", "onOpRemove Name = " + curItem.getName()
                                        + ", Cm = " + curItem.getComponentName());
                                items.remove(curItem);
                                sharedItems.remove(curItem);
                                monitor.remove(curItem, true);
                            }

                        }

                        iconCache.refreshPackage(pkg, curUser);
                        // delete the item from item db.
                        itemStorage.deleteItem(curItem);
                    }

                    subscriber.onNext(Boolean.TRUE);
                    subscriber.onCompleted();
                    Log.d("GameModel-Data", "onOpRemove call out.");
                } catch (Exception e) {
                    Log.e("GameModel-Data", "call error, e = ", e);
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Log.d("GameModel-Data", "onOpRemove, onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("GameModel-Data", "onOpRemove, onError", e);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        Log.d("GameModel-Data", "onOpRemove onNext run Main Thread...");
                        // Callbacks run directly in onNext, and an exception from one is caught
                        // and logged. It stops the remaining callbacks but never reaches the
                        // subscriber.
                        try {
                            for (GameModel.GameModelCallback cb : pageHost.getCallbacks()) {
                                Log.d("GameModel-Data", "onOpRemove start callback ...");
                                cb.bindItems();
                                cb.bindEditPageItems();
                            }
                        } catch (Exception e) {
                            Log.e("GameModel-Data", "onNext error, e = ", e);
                        }
                    }
                });
        Log.i("GameModel-Data", "onOpRemove out.");
    }

    /**
     * Works on a copy of items minus addItems, so neither list is changed. An item qualifies when
     * it has a package name, that package is absent from the cache, and its component is a
     * launcher component. Example: cache {a, b}, live launcher items a and c, nothing added yet:
     * only c is returned. It reads items without locking; its only caller holds lock.
     */
    private List<ItemInfo> filterNotInstalled(List<ItemInfo> addItems) {
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        items.addAll(this.items);
        items.removeAll(addItems);

        List<ItemInfo> needDeletedItems = new ArrayList<ItemInfo>();

        List<String> cachedPkgList = cacheMonitor.getCachedPackages();
        // getCachedPackages never returns null, so this is the empty-cache case, which returns
        // before scanning.
        if(cachedPkgList != null && cachedPkgList.size() == 0){
            return needDeletedItems;
        }


        int size = items.size();
        for (int i = 0; i < size; i++) {
            ItemInfo item = items.get(i);
            String pkgName = item.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            if (!cachedPkgList.contains(pkgName)
                    && launcher.isLauncherComponent(item.getComponentName())) {
                needDeletedItems.add(item);
            }
        }
        Log.d("GameModel-Data", "filterInstallApp add:" + addItems.size()
                                        + ", cache:" + cachedPkgList.size()
                                        + ", install:" + needDeletedItems.size());
        return needDeletedItems;
    }

    /**
     * Moves the items from the monitored list to the end of the added list, then writes them to
     * storage outside lock, using a copy taken inside it.
     */
    public void saveItems(List<ItemInfo> saveList) {
        List<ItemInfo> addItems = new ArrayList<ItemInfo>();
        synchronized (lock) {
            sharedItems.addAll(saveList);
            // remove them from the monitored list
            monitor.removeAll(saveList, true);
            addItems.addAll(saveList);
        }
        itemStorage.saveItems(addItems);
        Log.d("GameModel-Data", "saveItemInfo Size: " + addItems.size());
    }

    /**
     * Queues its work through pageHost.postOnWork and returns at once. Entries already in items or
     * from the excluded package are ignored, and if none are left it returns without rebinding.
     * Every new item enters items; launcher components also go to the added list and storage,
     * while the others only go to monitor.
     */
    @Override
    protected void onPackagesAdded(final UserHandle user, final String... packages) {
        Log.i("GameModel-Data", "onOpAdd in. packages = " + packages);
        pageHost.postOnWork(new Runnable() {
            @Override
            public void run() {
                List<ItemInfo> itemList = new ArrayList<ItemInfo>();
                List<GameModeManager.LauncherItem> launchEntries;
                for (int i = 0, size = packages.length; i < size; i++) {
                    launchEntries = queryLaunchEntries(context, packages[i], user);
                    if (launchEntries.size() == 0) {
                        continue;
                    }
                    // Lock is held per package while matching, then taken again below, so the
                    // whole batch is inserted in one locked step.
                    synchronized (lock) {
                        for (GameModeManager.LauncherItem launcherItem : launchEntries) {
                            ItemInfo item = toItemInfo(launcherItem);
                            ItemInfo curItem = findMatchingItem(item);
                            if (curItem == null &&
                                    !"com.talletia.gamemode".equals(item.getPackageName())) {
                                Log.d("GameModel-Data", "onOpAdd Name: "
                                        + item.getName()
                                        + ",Cm: "
                                        + item.getComponentName());
                                itemList.add(item);
                            }
                        }
                    }
                }
                Log.d("GameModel-Data","onOpAdd result:"+itemList.size());
                if(itemList.size() == 0){
                    Log.e("GameModel-Data", "onOpAdd waring The App information is already int the list");
                    return;
                }
                synchronized (lock) {
                    items.addAll(itemList);
                    int len = itemList.size();
                    for (int i = 0; i < len; i++) {
                        ItemInfo item = itemList.get(i);
                        if (launcher.isLauncherComponent(item.getComponentName())) {
                            sharedItems.add(item);
                            monitor.getMonitor().add(item);
                            itemStorage.saveItem(item);
                        } else {
                            monitor.add(item);
                        }
                    }
                }


                // Icons are cached after the lists change and outside lock; the rebind is then
                // posted to the main thread.
                iconCache.cacheItems(itemList);
                pageHost.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (GameModel.GameModelCallback cb : pageHost.getCallbacks()) {
                            cb.bindItems();
                            cb.bindEditPageItems();
                        }
                    }
                });
            }
        });

        Log.i("GameModel-Data", "onOpAdd out.");

    }

    /**
     * Empties the lists through clearItems, then appends one item per launcher entry, skipping the
     * excluded package and any package and user already seen. It returns only the newly built
     * list. The launcher query runs before lock is taken.
     */
    public List<ItemInfo> loadAllItems(boolean isInFastMode) {
        Log.d("GameModel-Data", "init allDataList in. isInFastMode = " + isInFastMode);
        StringBuilder allListStr = new StringBuilder();
        List<ItemInfo> finalList = new ArrayList<ItemInfo>();
        List<GameModeManager.LauncherItem> tmpList = launcher.getAllItems(isInFastMode);
        synchronized (lock) {

            clearItems();

            int size = tmpList.size();
            for (int i = 0; i < size; i++) {
                ItemInfo tmpItem = toItemInfo(tmpList.get(i));
                String pkg = tmpItem.getPackageName();
                if ("com.talletia.gamemode".equals(pkg)) {
                    Log.w("GameModel-Data", "init allDataList filter apk, pkg = " + pkg);
                    continue;
                }

                // Same substring check as loadAddedItems; a package name that is a suffix of an
                // earlier one of the same user is also dropped.
                if (allListStr.toString().contains("pkg = " + pkg + "@" + tmpItem.getUserId() + ",")) {
                    Log.w("GameModel-Data", "init allDataList double apk, pkg = " + pkg);
                    continue;
                }

                allListStr.append("pkg = " + pkg + "@" + tmpItem.getUserId()).append(", name = ").append(tmpItem.getName()).append(", icon = ").append(tmpItem.getIcon()).append(";\n");
                finalList.add(tmpItem);
            }
            items.addAll(finalList);
        }

        Log.d("GameModel-Data", "init allDataList out, the size of package is " + finalList.size() + ", all list ::::: " + allListStr);
        return finalList;
    }

    /**
     * Fills missing icons from iconCache in place and returns the items that still have none.
     * Items that already had an icon appear in neither list. It works on the given list without
     * lock.
     */
    public List<ItemInfo> loadIcons(List<ItemInfo> items){
        List<ItemInfo> iconList = new ArrayList<ItemInfo>();
        StringBuilder iconListStr = new StringBuilder();

        for (ItemInfo item : items) {
            if (item.getIcon() == null) {
                Drawable iconDrawable
                        = iconCache.getIcon(item.getComponentName(), item.getUser());
                if(iconDrawable != null) {
                    iconListStr.append("icon name = ").append(item.getName()).append(", ");
                    item.setIcon(iconDrawable);
                }else {
                    iconList.add(item);
                }
            }
        }

        Log.d("GameModel-Data", "initIcon result = " + iconList.size() + ", iconlist ::::::: "
                + iconListStr);
        return iconList;
    }

    /**
     * Inverse of saveItems: the item goes back to monitor and leaves sharedItems but stays in
     * items, and its row is deleted after lock is released.
     */
    public void deleteItem(ItemInfo deleteItem) {
        synchronized (lock) {
            // add item into monitored list
            monitor.add(deleteItem, true);
            sharedItems.remove(deleteItem);
        }
        itemStorage.deleteItem(deleteItem);
        Log.d("GameModel-Data", "deleteItemInfo Name: " + deleteItem.getName());
    }

    /**
     * Moves the added item at from to position to and rewrites ids so each position keeps the id
     * it had. With ids [10,20,30,40] and from=1, to=3, the items at 2 and 3 get 20 and 30 and the
     * moved item gets 40, so the new order still reads [10,20,30,40]. Negative, out-of-range or
     * equal positions change nothing.
     */
    public void sortItems(int from, int to) {
        synchronized (lock) {
            Log.d("GameModel-Data", "sortItemInfo fromPostition:" + from + " toPosition:" + to);
            if (from < 0 || to < 0) {
                return;
            }

            int size = sharedItems.size();
            if (from >= size || to >= size) {
                return;
            }

            if (from == to) {
                return;
            }

            ItemInfo fromItem = sharedItems.get(from);
            // The target id is read before the loops below overwrite it; read later, it would give
            // the moved item a shifted id.
            long fromId = sharedItems.get(to).getId();

            List<Long> idList = new ArrayList<Long>();

            int i = 0;
            if (from < to) {
                idList.clear();

                for (i = from; i < to; i++) {
                    long id = sharedItems.get(i).getId();
                    Log.d("GameModel-Data", "sortItemInfo id: " + id);
                    idList.add(id);
                }

                // Each item between from and to moves up one slot and takes the id of the slot
                // before it.
                for (i = from + 1; i <= to; i++) {
                    ItemInfo item = sharedItems.get(i);
                    long newId = idList.get(i - from - 1);
                    Log.d("GameModel-Data", "sortItemInfo id: " + newId + "item name:" + item.getName());
                    item.setId(newId);
                    itemStorage.updateItemId(item, newId);
                }
            } else {
                idList.clear();

                for (i = from; i > to; i--) {
                    long id = sharedItems.get(i).getId();
                    Log.d("GameModel-Data", "sortItemInfo id: " + id);
                    idList.add(id);
                }

                // Backward case, from=3 and to=1 with ids [10,20,30,40]: idList is [40,30], the
                // item at 2 gets 40, the item at 1 gets 30, and the moved item later takes 20.
                for (i = from - 1; i >= to; i--) {
                    ItemInfo item = sharedItems.get(i);
                    long newId = idList.get(from - i - 1);
                    Log.d("GameModel-Data", "sortItemInfo id: " + newId + "item name:" + item.getName());
                    item.setId(newId);
                    itemStorage.updateItemId(item, newId);
                }
            }

            // The list is reordered only after all ids are assigned, because the loops index by
            // the old positions.
            sharedItems.remove(from);
            sharedItems.add(to, fromItem);

            /* write db */
            fromItem.setId(fromId);
            itemStorage.updateItemId(fromItem, fromId);
        }
    }

    /**
     * Builds an unsaved item with id -1; loadAddedItems overwrites the id for stored rows. The
     * intent field receives the package name, and userId holds the profile serial, which the
     * duplicate keys and stored rows use.
     */
    private ItemInfo toItemInfo(GameModeManager.LauncherItem ii) {
        ItemInfo item = new ItemInfo();
        item.setId(-1L);
        item.setName(ii.getLabel());
        item.setIntent(ii.getPackageName());
        item.setUser(UserProfile.fromUserHandle(ii.getUser()));
        item.setUserId(userHelper.getSerialNumber(item.getUser()));
        item.setSpellCapital(item.getName());
        item.setIcon(ii.getIcon());
        return item;
    }

    /**
     * Asks the launcher apps service for the package's activities in the given user, then keeps
     * only those the launcher knows, looked up by the URI of a launch intent. An empty list means
     * there is no activity or none the launcher knows.
     */
    private List<GameModeManager.LauncherItem> queryLaunchEntries(Context context, String packageName, UserHandle user) {
        List<GameModeManager.LauncherItem> out = new ArrayList<GameModeManager.LauncherItem>();

        LauncherAppsManager la = LauncherAppsManager.getInstance(context);
        List<LauncherActivityInfo> result = la.getActivityList(packageName, user);

        if (result.size() == 0) {
            Log.w("GameModel-Data", "makeGameInfo list must not be empty.");
            return out;
        }

        for (LauncherActivityInfo info : result) {
            UserProfile p = UserProfile.fromUserHandle(user);
            Intent intent = buildLaunchIntent(info, p);
            // The URI carries the component, flags and profile extra, so the same activity in two
            // profiles gives two different keys.
            String componentName = intent.toURI();

            GameModeManager.LauncherItem launcherItem = launcher.getItemInfo(componentName, user);
            if (null == launcherItem) {
                Log.e("GameModel-Data", "makeGameInfo error App is system app");
                continue;
            }

            out.add(launcherItem);
        }

        return out;
    }

    private Intent buildLaunchIntent(LauncherActivityInfo info, UserProfile user) {
        long serialNumber = userHelper.getSerialNumber(user);
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(info.getComponentName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("profile", serialNumber);
    }

    /**
     * Puts items whose spell capital is "#" after all others, otherwise orders by string; two "#"
     * items are equal.
     */
    public static class ItemSpellComparator implements Comparator<ItemInfo> {
        @Override
        public int compare(ItemInfo item1, ItemInfo item2) {
            if (item1.getSpellCapital().equals(item2.getSpellCapital())) {
                return 0;
            } else if (item2.getSpellCapital().equals("#")) {
                return -1;
            } else if (item1.getSpellCapital().equals("#")) {
                return 1;
            } else {
                // Other spell capitals compare with String.compareTo, which is case sensitive.
                return item1.getSpellCapital().compareTo(item2.getSpellCapital());
            }
        }
    }

}
