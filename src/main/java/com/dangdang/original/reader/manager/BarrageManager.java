/*
 * Loads, caches and adds barrages for the reader page. Each public request method first checks
 * BarragePointCache or BarrageCache. On a miss it stores the caller's callback in a Hashtable
 * keyed by the request key and queues a request on the app's RequestQueueManager with the shared
 * handler. Responses reach that handler, which updates the caches and then removes and calls the
 * stored callback, so this manager keeps one pending request per key. release clears the pending
 * callbacks and drops the singleton.
 */
package com.dangdang.original.reader.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.network.request.AddBarrageRequest;
import com.dangdang.original.network.request.GetBarragePointRequest;
import com.dangdang.original.network.request.GetBarragesRequest;
import com.dangdang.original.reader.cache.impl.BarrageCache;
import com.dangdang.original.reader.cache.impl.BarragePointCache;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.zframework.network.command.RequestQueueManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 处理弹幕
 */
public class BarrageManager 
{
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh instance with empty callback maps.
     */
    private static BarrageManager mInstance;

    BarragePointCache pointCache = BarragePointCache.getInstance();
    BarrageCache barrageCache = BarrageCache.getInstance();

    /**
     * A key present here means a request for it has been queued and its response not yet handled.
     */
    private Map<BarragePointKey,BarrageManager.IBarragePointCallback> pointCallbacks =
            new Hashtable<BarragePointKey,BarrageManager.IBarragePointCallback>();
    private Map<BarrageKey,BarrageManager.IBarrageCallback> barrageCallbacks =
            new Hashtable<BarrageKey,BarrageManager.IBarrageCallback>();
    /**
     * Keyed by the Barrage object itself, so whether two adds count as the same depends on
     * Barrage's equals and hashCode.
     */
    Map<Barrage, BarrageManager.IAddBarrageCallback> addCallbacks =
            new Hashtable<Barrage,BarrageManager.IAddBarrageCallback>();

    private RequestQueueManager requestQueue = DDOriginalApp.getInstance().getRequestQueueManager();

    private BarrageManager() {}
    
    public static BarrageManager getInstance() 
    {
        if (mInstance == null) {
            mInstance = new BarrageManager();
        }
        return mInstance;
    }
    
    /**
     * Returns cached barrages only when forwardId is null and the cache has an entry; otherwise it
     * returns null and the result arrives through the callback from onBarragesLoaded. If a request
     * for the key is already pending, nothing is queued and this callback is not kept.
     */
    @SuppressWarnings("unchecked")
    public final List<Barrage> fetchBarrages(BarrageKey key, List<Integer> points, String forwardId, BarrageManager.IBarrageCallback callback)
    {
        List<Barrage> ret = barrageCache.get(key);

        if (forwardId != null || ret == null) {
            if (!barrageCallbacks.containsKey(key)) {
                barrageCallbacks.put(key, callback);

                GetBarragesRequest request = new GetBarragesRequest(key, points, forwardId, handler);

                // The key doubles as the queue tag for the request.
                requestQueue.addRequest(request, key);
            }
            ret = null;
        }

        return ret;
    }
    
    /**
     * 获取指定章节的弹幕点
     * @param key 章节key
     * @return 弹幕点列表
     */
    public final List<Integer> getBarragePoints(BarragePointKey key, BarrageManager.IBarragePointCallback callback)
    {
        // On a cache miss this returns null and the points come later through onPointsLoaded;
        // while a request for the key is pending, further calls neither queue a request nor
        // register their callback.
        List<Integer> ret = pointCache.getPoints(key);

        if (ret == null) {
            if (!pointCallbacks.containsKey(key)) {
                pointCallbacks.put(key, callback);

                GetBarragePointRequest request = new GetBarragePointRequest(key, handler);
                requestQueue.addRequest(request, key);
            }
            ret = null;
        }

        return ret;
    }

    /**
     * 添加弹幕，段落级别
     * @param barragePointKey 用于判断弹幕点
     */
    public final void addBarrage(BarragePointKey barragePointKey, BarrageKey barrageKey, Barrage barrage, BarrageManager.IAddBarrageCallback callback)
    {
        // An add for a barrage already being sent is ignored; the outcome comes back as message
        // 303 to the handler.
        if (!addCallbacks.containsKey(barrage)) {
            addCallbacks.put(barrage, callback);
            AddBarrageRequest request = new AddBarrageRequest(barragePointKey, barrageKey, barrage, handler);
            requestQueue.addRequest(request, barrage);
        }
    }

    /**
     * 判断当前界面是否有弹幕，章节级别
     */
    @SuppressWarnings("unchecked")
    public final boolean hasBarrageAt(BarragePointKey barragePointKey, BarrageKey barrageKey)
    {
        // 获取弹幕点
        List<Integer> points = null;
        // Only the cache is consulted and nothing is requested; the page has barrages when any
        // cached point lies in the inclusive range startIndex..endIndex, e.g. points [12, 40] with
        // range 30..45 gives true through 40.
        if ((barragePointKey == null) || (barrageKey == null)) {
            return false;
        }

        points = pointCache.get(barragePointKey);

        if (points == null || points.size() == 0) {
            return false;
        }

        for (Integer p : points) {
            if (p >= barrageKey.getStartIndex() && p <= barrageKey.getEndIndex()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Responses that later reach the old instance's handler still fill the shared caches but find
     * no callback.
     */
    public final void release()
    {
        if (pointCallbacks != null) {
            pointCallbacks.clear();
        }
        if (barrageCallbacks != null) {
            barrageCallbacks.clear();
        }
        if (addCallbacks != null) {
            addCallbacks.clear();
        }
        mInstance = null;
    }

    protected final void onBarragesLoaded(Message msg)
    {
        Bundle bundle = msg.getData();

        BarrageKey key = (BarrageKey) bundle.getSerializable("msg_bundle_key_barragekey");

        @SuppressWarnings("unchecked")
        ArrayList<Barrage> barrages = (ArrayList<Barrage>) bundle.getSerializable("msg_bundle_key_barrages");

        // New results are appended to an existing cached list for the key, so repeated loads
        // accumulate; only a missing entry gets a new list.
        if (barrages != null) {
            List<Barrage> currentBarrages = barrageCache.getBarrages(key);

            if (currentBarrages != null) {
                currentBarrages.addAll(barrages);
            } else {
                barrageCache.putBarrages(key, barrages);
            }
        }

        // The callback runs even when barrages is null, so callers must accept a null list.
        BarrageManager.IBarrageCallback callback = barrageCallbacks.get(key);

        if (callback != null) {
            barrageCallbacks.remove(key);
            callback.onBarragesLoaded(key, barrages);
        }
    }

    protected final void onPointsLoaded(Message msg)
    {
        Bundle bundle = msg.getData();
        
        BarragePointKey key = (BarragePointKey) bundle.getSerializable("msg_bundle_key_pointkey");

        @SuppressWarnings("unchecked")
        ArrayList<Integer> points = (ArrayList<Integer>) bundle.getSerializable("msg_bundle_key_points");

        // A null list is not cached, so a later getBarragePoints for this key sends a new request.
        if (points != null) {
            pointCache.put(key, points);
        }

        BarrageManager.IBarragePointCallback callback = pointCallbacks.get(key);

        if ((callback != null)) {
            callback.onPointsLoaded(key, points);
            pointCallbacks.remove(key);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the singleton, and every callback runs on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) 
        {
            // 301 carries a point list, 302 a barrage list, 303 the result of an add; any other
            // code is ignored.
            switch (msg.what) {
            //  对应请求章节弹幕点返回
                case 301:
                    onPointsLoaded(msg);
                    break;
                case 302:
                    onBarragesLoaded(msg);
                    break;
                    //  对应请求添加弹幕点返回
                case 303: {
                    Bundle data = msg.getData();

                    //  段落弹幕Key
                    BarragePointKey barragePointKey = (BarragePointKey)data.get("msg_bundle_key_pointkey");

                    //  页级别 key
                    BarrageKey      barrageKey      = (BarrageKey)data.get("msg_bundle_key_add_barragekey");
                    //  待添加的弹幕
                    Barrage         barrage         = (Barrage)data.get("msg_bundle_key_add_barrage");

                    //  添加结果
                    boolean success = (Boolean)msg.obj;

                    // On success the new barrage is merged into both caches, so the page can show
                    // it without fetching again.
                    if (success) {    //  如果添加成功
                        //  更新缓存

                        //  段落弹幕点
                        List<Integer> points = pointCache.get(barragePointKey);

                        // The barrage's point is the page key's start index; it is added only if
                        // absent, so a page keeps one point however many barrages are added there.
                        int barrageIndex = barrageKey.getStartIndex();
                        if (points != null) {
                            if (!points.contains(barrageIndex)) {
                                points.add(barrageIndex);
                            }
                        } else {
                            points = new ArrayList<Integer>();
                            points.add(barrageKey.getStartIndex());

                            pointCache.put(barragePointKey, points);
                        }

                        //  当前界面弹幕
                        List<Barrage>   currentBarrages = barrageCache.get(barrageKey);

                        if (currentBarrages != null) {
                            currentBarrages.add(barrage);
                        } else {
                            // A page with no cached list gets a new one holding just this barrage.
                            currentBarrages = new ArrayList<Barrage>();
                            currentBarrages.add(barrage);

                            barrageCache.put(barrageKey, currentBarrages);
                        }
                    }

                    //  回调通知
                    BarrageManager.IAddBarrageCallback callback = addCallbacks.get(barrage);

                    // The callback also fires on failure, with success false and the caches left
                    // untouched.
                    if (callback != null) {
                        addCallbacks.remove(barrage);
                        callback.onBarrageAdded(barrageKey, barrage, success);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Barrage 添加完毕后回调
     */
    public interface IAddBarrageCallback 
    {
        /**
         * Runs on the handler's thread, after the caches have been updated when success is true.
         */
        public void onBarrageAdded(BarrageKey barrageKey, Barrage barrage, boolean success);
    }

    public interface IBarrageCallback
    {
        /**
         * barrages is null when the response carried no list.
         */
        public void onBarragesLoaded(BarrageKey key, List<Barrage> barrages);
    }

    /**
     * 章节弹幕点回调接口
     */
    public interface IBarragePointCallback 
    {
        /**
         * points may be null; a null list is not stored in the cache.
         */
        public void onPointsLoaded(BarragePointKey key, List<Integer> points);
    }
}
