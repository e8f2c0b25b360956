/*
 * Process-wide singleton that runs item loading, icon caching and item edits on a dedicated
 * 'work-loader' HandlerThread and reports results to registered GameModelCallback listeners on the
 * main thread. initAllGameInfo reads the LOAD_GAME and LOAD_GAME_FORCE preferences to choose
 * between rebuilding item and icon data and reloading it, then can chain initAddedList and
 * initNotAddedList. postOnWork runs a task inline when already on the work thread, so tasks
 * started from inside another work task execute immediately and in call order instead of being
 * queued. postOnMain posts through MainThreadRunner only from the work thread and runs inline on
 * any other thread.
 */
package com.talletia.gamemode.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.talletia.gamemode.GameApplication;
import com.talletia.gamemode.binding.GameDataModel;
import com.talletia.gamemode.model.thread.MainThreadRunner;
import com.talletia.gamemode.model.thread.WorkThreadPool;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.utils.GamePrefs;
import com.talletia.gamemode.utils.StepTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class GameModel {
    private static GameModel instance = null;
    private GameDataModel dataStore = null;
    private Handler workHandler;
    /**
     * Started in the constructor; its thread id is what postOnWork and postOnMain compare with
     * Process.myTid().
     */
    private final HandlerThread workThread = new HandlerThread("work-loader");
    /**
     * Changed by addCallback and removeCallback and iterated by tasks run on the main thread;
     * getCallbacks hands out this same list.
     */
    private List<GameModelCallback> callbacks = new ArrayList();
    private GamePrefs prefs;
    private MainThreadRunner mainThread = new MainThreadRunner();
    /**
     * Set only by the cached-load branch of initAllGameInfo, after which calls that reach that
     * branch return at once; the rebuild branch leaves it unchanged.
     */
    private boolean initComplete = false;

    private GameModel(Context context) {
        workThread.start();
        // getLooper blocks until the thread has prepared its looper and returns null only if the
        // thread is no longer alive; the fallback Handler binds to the constructing thread's
        // looper, so work would then run there.
        Looper looper = workThread.getLooper();
        if (looper != null) {
            this.workHandler = new Handler(looper);
        } else {
            this.workHandler = new Handler();
            Log.w("GameModelWrite", "Model Write looper is null.");
        }
        this.dataStore = new GameDataModel(context, this);
        this.prefs = GamePrefs.getDefault();
    }

    private boolean isGameLoaded() {
        // Both flags read as false until first written.
        return this.prefs.getBooleanOrDefault("LOAD_GAME", false);
    }

    private boolean isForceLoad() {
        return this.prefs.getBooleanOrDefault("LOAD_GAME_FORCE", false);
    }

    public void removeCallback(GameModelCallback callback) {
        // Null is ignored; a callback not in the list only logs.
        if (callback != null) {
            if (this.callbacks.contains(callback)) {
                Log.d("GameModelWrite", "unregister Callback, remove callback = " + callback);
                this.callbacks.remove(callback);
                return;
            }
            Log.w("GameModelWrite", "register Callback already removed,  callback = " + callback);
        }
    }

    public void initAllGameInfo(final boolean skipBatch) {
        postOnWork(
                new Runnable() {
                    public void run() {
                        StepTimer timer = new StepTimer("GameModelWrite", "initAllGameInfo");
                        // isFirstInit holds the stored LOAD_GAME flag, so it is false on the very
                        // first run.
                        boolean isFirstInit = GameModel.this.isGameLoaded();
                        boolean isForceInit = GameModel.this.isForceLoad();
                        Log.d(
                                "GameModelWrite",
                                "initAllGameInfo isFirstInit = "
                                        + isFirstInit
                                        + ", isForceInit = "
                                        + isForceInit);
                        // LOAD_GAME is written before loading, so later calls take the other
                        // branches even if this load stops partway.
                        if (!isFirstInit || isForceInit) {
                            GameModel.this.setLoadGame(true);
                            List<ItemInfo> resultsList = GameModel.this.dataStore.loadAllItems(false);
                            timer.step("step 1 after init All Data List.");
                            // Normal rebuild saves the game app list to item storage; a forced one
                            // instead reloads the icon cache and clears LOAD_GAME_FORCE so the
                            // next call is not forced.
                            if (!isForceInit) {
                                List<ItemInfo> addList = GameModel.this.dataStore.getGameAppList();
                                GameModel.this.dataStore
                                        .getItemStorage()
                                        .saveItems(addList);
                                timer.step("step 2 after insert.");
                            } else {
                                GameModel.this.dataStore.getIconCache().reloadAll();
                                GameModel.this.setForceLoad(false);
                                timer.step("step 3 after force init all Game info.");
                            }
                            GameModel.this.dataStore.getCacheMonitor().clear();
                            timer.step("step 4 after clear cache.");
                            // refresh false means no callback is told; saveIcons runs inline
                            // because this task is already on the work thread.
                            GameModel.this.saveIcons(resultsList, false);
                            timer.step("step 5 save icon.");
                        } else if (GameModel.this.initComplete) {
                            Log.i(
                                    "GameModelWrite",
                                    "initAllGameInfo +++++++++++++++++++++++++++  mInitComplete");
                            // This return also skips timer.finish and the batch list loads.
                            return;
                        } else {
                            // Cached path: items load with true and the icon cache is cleared;
                            // initComplete then makes later calls on this path return at once.
                            GameModel.this.dataStore.loadAllItems(true);
                            timer.step("step 1 after init all data list.");
                            GameModel.this.dataStore.getIconCache().clearAll();
                            timer.step("step 2 after init cache from DB.");
                            GameModel.this.initComplete = true;
                        }
                        timer.finish();
                        // Both loaders call postOnWork, which runs them inline here, so the added
                        // list is fully loaded before the not-added list starts.
                        if (!skipBatch) {
                            Log.d("GameModelWrite", "Game batch init in.");
                            GameModel.this.initAddedList();
                            GameModel.this.initNotAddedList();
                            Log.d("GameModelWrite", "Game batch init out.");
                        }
                        Log.d("GameModelWrite", "initAllGameInfo out.");
                    }
                });
    }

    public void initAddedList() {
        postOnWork(
                new Runnable() {
                    public void run() {
                        StepTimer timer = new StepTimer("GameModelWrite", "initAddedList");
                        List<ItemInfo> resultsList = GameModel.this.dataStore.loadAddedItems();
                        timer.step("step 1 after init add list.");
                        // saveIcons runs inline and, with refresh true, hands refreshIcon to the
                        // main thread before bindItems is handed over below.
                        GameModel.this.saveIcons(
                                GameModel.this.dataStore.loadIcons(resultsList), true);
                        timer.step("step 2 after init icon. ");
                        timer.finish();
                        GameModel.this.postOnMain(
                                new Runnable() {
                                    public void run() {
                                        // Iterates the live callback list, so listeners added
                                        // before this runs are included.
                                        for (GameModelCallback callback : GameModel.this.callbacks) {
                                            callback.bindItems();
                                        }
                                    }
                                });
                    }
                });
    }

    public void initNotAddedList() {
        postOnWork(
                new Runnable() {
                    public void run() {
                        StepTimer timer = new StepTimer("GameModelWrite", "initNotAddedList");
                        List<ItemInfo> notAddedList = GameModel.this.dataStore.loadNotAddedItems();
                        timer.step("step 1 init not add list.");
                        GameModel.this.saveIcons(
                                GameModel.this.dataStore.loadIcons(notAddedList), true);
                        timer.step("step 2 init icon.");
                        timer.finish();
                        GameModel.this.postOnMain(
                                new Runnable() {
                                    public void run() {
                                        for (GameModelCallback callback : GameModel.this.callbacks) {
                                            callback.bindEditPageItems();
                                        }
                                    }
                                });
                    }
                });
    }

    public List<ItemInfo> getEditItems() {
        return this.dataStore.getCachedItems();
    }

    /**
     * Off the main looper the call is resubmitted to a new WorkThreadPool and the caller blocks on
     * get(); interruption or a failure in that task surfaces as RuntimeException. Construction
     * uses the application context, not the argument.
     */
    public static GameModel getInstance(final Context context) {
        if (instance == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    return (GameModel) new WorkThreadPool().submit(
                                    new Callable<GameModel>() {
                                        public GameModel call() {
                                            return GameModel.getInstance(context);
                                        }
                                    }).get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            }
            instance = new GameModel(GameApplication.getAppContext());
        }
        return instance;
    }

    public List<GameModelCallback> getCallbacks() {
        Log.d("GameModelWrite", "getCallbacks mCallbacks = " + this.callbacks);
        // The live list, not a copy.
        return this.callbacks;
    }

    public void postOnWork(Runnable runnable) {
        Log.d(
                "GameModelWrite",
                "run OnWork Thread  getThreadId = "
                        + this.workThread.getThreadId()
                        + "- myTid = "
                        + Process.myTid());
        // Same thread runs the task now; any other thread queues it on the work looper, where
        // Handler posts run in FIFO order.
        if (this.workThread.getThreadId() == Process.myTid()) {
            Log.d("GameModelWrite", "run OnWork Thread run");
            runnable.run();
        } else {
            Log.d("GameModelWrite", "run OnWork Thread post");
            this.workHandler.post(runnable);
        }
    }

    public void addCallback(GameModelCallback callback) {
        if (callback != null) {
            if (this.callbacks.contains(callback)) {
                Log.w("GameModelWrite", "register Callback already exists, callback = " + callback);
                return;
            }
            Log.d("GameModelWrite", "register Callback,  add callback = " + callback);
            this.callbacks.add(callback);
        }
    }

    public void setForceLoad(boolean force) {
        this.prefs.putBoolean("LOAD_GAME_FORCE", force);
    }

    public void postOnMain(Runnable runnable) {
        Log.d(
                "GameModelWrite",
                "run OnMain Thread  getThreadId = "
                        + this.workThread.getThreadId()
                        + "- myTid = "
                        + Process.myTid());
        // From the work thread the task is posted to the main thread; from any other thread, main
        // included, it runs inline on the caller.
        if (this.workThread.getThreadId() == Process.myTid()) {
            Log.d("GameModelWrite", "run onMain Thread post");
            this.mainThread.post(runnable);
        } else {
            Log.d("GameModelWrite", "run onMain Thread run");
            runnable.run();
        }
    }

    private void saveIcons(final List<ItemInfo> items, final boolean refresh) {
        // Null or empty lists do nothing.
        if (items != null && items.size() != 0) {
            postOnWork(
                    new Runnable() {
                        public void run() {
                            // Called from work tasks, so this caching runs inline before the
                            // caller's next step.
                            GameModel.this.dataStore.getIconCache().cacheItems(items);
                            if (refresh) {
                                GameModel.this.postOnMain(
                                        new Runnable() {
                                            public void run() {
                                                for (GameModelCallback callback :
                                                        GameModel.this.callbacks) {
                                                    callback.refreshIcon();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    public void updateItems(final List<ItemInfo> items) {
        postOnWork(
                new Runnable() {
                    public void run() {
                        // Saving runs on the work thread; no callback is told when it finishes.
                        GameModel.this.dataStore.saveItems(items);
                    }
                });
    }

    public void updateItem(final ItemInfo info) {
        postOnWork(
                new Runnable() {
                    public void run() {
                        // Removes info through deleteItem on the work thread, despite the method
                        // name.
                        GameModel.this.dataStore.deleteItem(info);
                    }
                });
    }

    public void moveItem(final int startPosition, final int endPosition) {
        postOnWork(
                new Runnable() {
                    public void run() {
                        // Positions go unchanged to sortItems on the work thread.
                        GameModel.this.dataStore.sortItems(startPosition, endPosition);
                    }
                });
    }

    public List<ItemInfo> getItems() {
        return this.dataStore.getSharedItems();
    }

    public void setLoadGame(boolean loadGame) {
        this.prefs.putBoolean("LOAD_GAME", loadGame);
    }

    /**
     * Every method is invoked through postOnMain from a work task, so it runs on the main thread:
     * bindItems after the added list loads, bindEditPageItems after the not-added list,
     * refreshIcon after icons are cached with refresh set.
     */
    public interface GameModelCallback {
        void bindEditPageItems();

        void bindItems();

        void refreshIcon();
    }
}
