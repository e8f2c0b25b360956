/*
 * Holds an in-memory list of ItemInfo entries and can forward each add or remove to a registered
 * CacheActionMonitor listener. Every mutating method changes the list first. It then calls the
 * matching listener method only when a listener is set and the caller passes true. The
 * one-argument overloads pass false, so they change the list silently, and clear never notifies.
 * getCache hands out a copy, so callers read the contents without holding the internal list.
 */
package com.talletia.gamemode.data.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存监视器，用于监视缓存数据的变化
 */
public class CacheMonitor
{

    /**
     * Removal goes through ItemInfo.equals, so remove(item) drops the first entry with the same
     * package name and user, which need not be the same object; duplicates are allowed on add.
     */
    private List<ItemInfo> mCache = new ArrayList<>();
    /**
     * Optional listener; while null, no notification is sent whatever flag the caller passes.
     */
    private  CacheActionMonitor mMonitor;

    /**
     * 添加item，默认监视器不工作
     * @param appInfos 需要添加的item
     */
    public void add(ItemInfo appInfos)
    {
        add(appInfos,false);
    }
    /**
     * 添加item，默认监视器不工作
     * @param appInfos 需要添加的item
     */
    public void addAll(List<ItemInfo> appInfos)
    {
        addAll(appInfos,false);
    }

    /**
     * 清空缓存，监视器不工作
     */
    public void clear()
    {
        mCache.clear();
    }

    public List<ItemInfo> getCache()
    {
        // A new list on each call, so changing it leaves the cache untouched, but the ItemInfo
        // objects inside are the same instances as in the cache.
        return new ArrayList<>(mCache);
    }

    public CacheActionMonitor getMonitor()
    {
        return mMonitor;
    }

    /**
     * 删除item，默认监视器不工作
     */
    public void remove(ItemInfo appInfos)
    {
        remove(appInfos,false);
    }
    /**
     * 删除item，默认监视器不工作
     */
    public void removeAll(List<ItemInfo> appInfos)
    {
        removeAll(appInfos,false);
    }

    /**
     * 设置缓存刷新监视器
     * @param monitor 缓存刷新监视器
     */
    public void setCacheActionMonitor(CacheActionMonitor monitor)
    {
        mMonitor = monitor;
    }

    /**
     * 添加item
     * @param appInfos 需要添加的item
     * @param actionMonitor true 通知缓存刷新监视器工作，反之不工作
     */
    public void add(ItemInfo appInfos,boolean actionMonitor)
    {
        mCache.add(appInfos);
        // The cache is updated before the listener runs, so a listener that calls getCache already
        // sees the added item.
        if(mMonitor != null && actionMonitor)
        {
            mMonitor.add(appInfos);
        }

    }
    /**
     * 添加item
     * @param appInfos 需要添加的item
     * @param actionMonitor true 通知缓存刷新监视器工作，反之不工作
     */
    public void addAll(List<ItemInfo> appInfos,boolean actionMonitor)
    {
        mCache.addAll(appInfos);
        if(mMonitor != null && actionMonitor)
        {
            mMonitor.addAll(appInfos);
        }
    }

    /**
     * 删除item
     * @param appInfos 需要删除的item
     * @param actionMonitor true 通知缓存刷新监视器工作，反之不工作
     */
    public void remove(ItemInfo appInfos,boolean actionMonitor)
    {
        mCache.remove(appInfos);
        if(mMonitor != null && actionMonitor)
        {
            mMonitor.remove(appInfos);
        }
    }
    /**
     * 删除item
     * @param appInfos 需要删除的item
     * @param actionMonitor true 通知缓存刷新监视器工作，反之不工作
     */
    public void removeAll(List<ItemInfo> appInfos,boolean actionMonitor)
    {
        // Removes every entry equal to any element of the argument, duplicates included; the
        // listener then receives the same argument list, not the entries actually removed.
        mCache.removeAll(appInfos);
        if(mMonitor != null && actionMonitor)
        {
            mMonitor.removeAll(appInfos);
        }
    }

    /**
     * Callback for cache changes; each method receives exactly the item or list that was passed to
     * the matching CacheMonitor call.
     */
    public interface CacheActionMonitor
    {
        void add(ItemInfo appInfos);
        void addAll(List<ItemInfo> appInfos);
        void remove(ItemInfo appInfos);
        void removeAll(List<ItemInfo> appInfos);
    }
}
