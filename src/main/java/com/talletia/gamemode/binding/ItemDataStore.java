/*
 * Persists ItemInfo records through a FinalDb and calls release on the game-mode manager after
 * saves and deletes. Synchronized getters create the database and the manager lazily. The
 * constructor warms both up off the UI thread, opening the database on an io thread and then
 * fetching the manager on the main thread.
 */
package com.talletia.gamemode.binding;

import android.content.Context;
import android.util.Log;

import com.talletia.gamemode.data.db.FinalDb;
import com.talletia.gamemode.data.structure.ItemInfo;
import com.talletia.gamemode.launcher.GameModeManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * 数据库操作实现类
 */

public class ItemDataStore {
    private FinalDb db=null;
    private GameModeManager launcher=null;
    private Context context=null;

    // 在后台线程创建数据库，完成后在主线程获取 GameModeManager; a write that comes first opens
    // both itself.
    public ItemDataStore(final Context context){
        this.context=context;
        // Only onNext calls getLauncher, so if opening the database throws, the manager is not
        // fetched during warm-up.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    getDb();
                    subscriber.onNext(new Boolean(true));
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On failure db stays null until the first write opens it.
                    subscriber.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override public void onCompleted() {
                        Log.d("GameDataDBOperate","update, onCompleted");
                    }

                    @Override public void onError(Throwable error) {
                        Log.e("GameDataDBOperate","update, onError", error);
                    }

                    @Override public void onNext(Boolean resultUpdate) {
                        getLauncher();
                    }
                });
    }

    /**
     * Synchronized so the background warm-up and a write on another thread cannot both create a
     * FinalDb.
     */
    private synchronized FinalDb getDb() {
        if (db == null) {
            db = FinalDb.create(context);
        }
        return db;
    }

    private synchronized GameModeManager getLauncher() {
        if (launcher == null) {
            launcher = GameModeManager.getInstance(context);
        }
        return launcher;
    }

    // 保存对象
    public void saveItem(ItemInfo item) {
        if(item==null)return;
        getDb().saveBindId(item);
        // release runs after each single save or delete.
        getLauncher().release(context);
    }

    /**
     * 删除对象
     */
    public void deleteItem(ItemInfo item){
        if(item==null)return;
        getDb().delete(item);
        getLauncher().release(context);
    }

    //保存list
    public void saveItems(List<ItemInfo> items){
        // Null or empty lists return before any release call; otherwise release runs once per item
        // inside saveItem and once more below, so three items give four calls.
        if(items==null||items.size()==0)return;
        for (ItemInfo item:items) {
            saveItem(item);
        }
        getLauncher().release(context);
    }
    //获取所有对象
    public List<ItemInfo> loadAllItems(){
        return getDb().findAll(ItemInfo.class);
    }

    /**
     * Passes the id straight to FinalDb.update with no null check and no release call, unlike the
     * save and delete paths.
     */
    public void updateItemId(ItemInfo item,long _id){
        getDb().update(item, _id);
    }
}
