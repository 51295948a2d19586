/*
 * Loads images by url through a memory cache, a disk cache and the shared request queue, and hands
 * results to listeners on the handler's thread. getImageDrawable checks memory synchronously, then
 * a small executor checks disk, and only then is a network request queued; getImageCachePath does
 * the same for a disk file path, without the memory step. Listeners waiting on one url are grouped
 * in a per-url vector, so only the first caller starts a load, and the handler removes the whole
 * group when the result arrives. Urls carry a one-letter size code before "_media", and cache
 * lookups may reuse a larger cached size by scaling it down.
 */
package com.dangdang.zframework.network.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.BitmapRequest;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.network.command.RequestQueueManager;
import com.dangdang.zframework.network.image.cache.DefaultDiskCache;
import com.dangdang.zframework.network.image.cache.IDiskCache;
import com.dangdang.zframework.network.image.cache.IMemoryCache;
import com.dangdang.zframework.network.image.cache.SoftRefMemoryCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图集全局管理机制，负责图片的异步请求，缓存及分发
 */
public class ImageManager {

    /**
     * Obtained from BaseApplication in the constructor; cancelRequests tolerates it being null.
     */
    private RequestQueueManager requestQueueManager = null;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the singleton; what 1 carries an ImageHolder for drawable listeners, and what 2
     * carries a PathHolder for path listeners.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ImageHolder holder = (ImageHolder) msg.obj;
                    if (holder != null && holder.url != null) {
                        try {
                            List<DrawableListener> imageListeners = drawableListeners.remove(holder.url);
                            // Listeners receive a null drawable when the load failed (see
                            // onFailed).
                            for (DrawableListener listener : imageListeners) {
                                listener.onImageLoaded(holder.url, holder.drawable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removed before dispatch, so the next request for this url starts a new
                        // load. A throwing listener stops the ones after it.
                    }
                    break;
                case 2:
                    PathHolder pathHolder = (PathHolder) msg.obj;
                    if (pathHolder != null && pathHolder.url != null) {
                        try {
                            // Removed before dispatch, as in case 1.
                            List<ImagePathListener> pathListeners = ImageManager.this.pathListeners
                                    .remove(pathHolder.url);
                            for (ImagePathListener listener : pathListeners) {
                                listener.onPathReady(pathHolder.url, pathHolder.path);
                            }
                            log("handleMessage  mPathListener=" + ImageManager.this.pathListeners);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    };
    /**
     * Network callback for getImageDrawable loads: the result is stored in both caches under the
     * requested url and then posted as message 1, so waiting listeners and later memory hits share
     * the same drawable.
     */
    OnCommandListener<Bitmap> downloadListener = new OnCommandListener<Bitmap>() {
        @Override
        public void onSuccess(Bitmap bitmap, NetResult netResult) {
            // A displayer registered through requestBitmap for this url replaces the downloaded
            // bitmap and is removed after one use.
            IBitmapDisplayer displayer = displayers.get(netResult.url);
            if (displayer != null) {
                bitmap = displayer.getBitmap();
                displayers.remove(netResult.url);
            }
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            memoryCache.putDrawable(netResult.url, drawable);
            diskCache.putDrawable(netResult.url, drawable);
            Message msg = Message.obtain();
            ImageHolder holder = new ImageHolder();
            holder.drawable = drawable;
            holder.url = netResult.url;
            msg.obj = holder;
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

        // Posts a null drawable so the handler still clears the url's listener group; without it
        // the url would stay marked as in flight, and later requests would only join the group.
        @Override
        public void onFailed(NetResult netResult) {
            Message msg = Message.obtain();
            ImageHolder holder = new ImageHolder();
            holder.drawable = null;
            holder.url = netResult.url;
            msg.obj = holder;
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Network callback for getImageCachePath: the bitmap is written only to the disk cache,
     * because the caller wants a file path, and that path is read back from the disk cache after
     * the write.
     */
    private OnCommandListener<Bitmap> mPathListener = new OnCommandListener<Bitmap>() {
        @Override
        public void onSuccess(Bitmap bitmap, NetResult netResult) {
            log("h5CommandListener onSuccess,netResult=" + netResult.code + "  --- " + netResult.url);
            IBitmapDisplayer displayer = displayers.get(netResult.url);
            if (displayer != null) {
                bitmap = displayer.getBitmap();
                displayers.remove(netResult.url);
            }
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            diskCache.putDrawable(netResult.url, drawable);
            Message msg = Message.obtain();
            PathHolder holder = new PathHolder();
            holder.url = netResult.url;
            holder.path = diskCache.getFilePath(netResult.url);
            msg.obj = holder;
            msg.what = 2;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onFailed(NetResult netResult) {
            log("h5CommandListener onFailed,netResult=" + netResult.code + "  --- " + netResult.url);
            // A null path is posted on failure so the url's path listeners are still notified and
            // removed.
            Message msg = Message.obtain();
            PathHolder holder = new PathHolder();
            holder.url = netResult.url;
            holder.path = null;
            msg.obj = holder;
            msg.what = 2;
            uiHandler.sendMessage(msg);
        }
    };
    /**
     * Runs the disk lookup of getImageDrawable off the calling thread, with a core pool of three
     * threads.
     */
    private ExecutorService executor = null;
    private static volatile ImageManager instance = null;
    private boolean debugEnabled = false;
    IMemoryCache memoryCache = null;
    IDiskCache diskCache = null;
    /**
     * Maps each url to the listeners waiting for its drawable; a present key means a load for that
     * url is in flight. The key is removed when the result is dispatched or the request is
     * cancelled.
     */
    Map<String, Vector<DrawableListener>> drawableListeners = null;
    Map<String, Vector<ImagePathListener>> pathListeners = null;
    /**
     * Maps each url to a displayer whose bitmap replaces the downloaded one on success.
     */
    Map<String, IBitmapDisplayer> displayers = null;

    /**
     * Known sizes in search order: a lookup for one size also tries every size after it, so this
     * order decides which cached variants can be scaled to serve a request.
     */
    static final List<String> imageSizes = new ArrayList<String>();

    private ImageManager() {
        requestQueueManager = BaseApplication.getInstance().getRequestQueueManager();
        executor = Executors.newScheduledThreadPool(3);
        memoryCache = new SoftRefMemoryCache();
        diskCache = new DefaultDiskCache();
        drawableListeners = new Hashtable<String, Vector<DrawableListener>>();
        pathListeners = new Hashtable<String, Vector<ImagePathListener>>();
        displayers = new Hashtable<String, IBitmapDisplayer>();
        imageSizes.add("168*224");
        imageSizes.add("186*248");
    }

    /**
     * 获取ImageManager实例
     *
     * @return ImageManager
     */
    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * Returns the drawable at once on a memory-cache hit. Otherwise it returns null and reports
     * later through listener.onImageLoaded on the handler's thread, passing null on failure. An
     * empty url returns null and never calls the listener. The tag goes to the request queue so
     * cancelRequests can drop the request.
     */
    public final Drawable getImageDrawable(final String url, final DrawableListener listener,
                                           final Object tag) {
        log("getImageDrawable url=" + url + ",tag=" + tag);
        if (!TextUtils.isEmpty(url)) {
            Drawable drawable = getMemoryCachedDrawable(url);
            if (drawable == null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Synchronized on the map so that, of concurrent callers for one url, only
                        // the first creates the group and goes on to load; the others add their
                        // listener once and return.
                        synchronized (drawableListeners) {
                            Vector<DrawableListener> vector = drawableListeners.get(url);
                            if (vector != null) {
                                if (!vector.contains(listener)) {
                                    vector.add(listener);
                                }
                                return;
                            } else {
                                vector = new Vector<DrawableListener>();
                                vector.add(listener);
                                drawableListeners.put(url, vector);
                            }
                        }

                        // A disk hit is put in memory and posted directly as message 1; a miss
                        // queues a network request whose callback posts the same message.
                        Drawable drawable = getFileCacheDrawable(url);
                        if (drawable == null) {
                            requestBitmap(url, downloadListener, null, tag);
                        } else {
                            memoryCache.putDrawable(url, drawable);
                            Message msg = Message.obtain();
                            ImageHolder holder = new ImageHolder();
                            holder.url = url;
                            holder.drawable = drawable;
                            msg.what = 1;
                            msg.obj = holder;
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            } else {
                return drawable;
            }
        }
        return null;
    }

    /**
     * Example: for a url ending in "h_media..." the size is "168*224" at index 0, so the h url is
     * tried and then the d url. A hit on the d url is scaled to 168*224 and cached under the h
     * url, so the next lookup hits directly. A url with no known size code skips scaling and is
     * looked up as is.
     */
    private Drawable getMemoryCachedDrawable(String url) {
        Drawable drawable = null;
        String currentSize = getSizeForUrl(url);
        int index = ImageManager.imageSizes.indexOf(currentSize);
        if (index >= 0) {
            Drawable tempDrawable = null;
            for (int i = index; i < ImageManager.imageSizes.size(); i++) {
                String tempSize = ImageManager.imageSizes.get(i);
                String tempUrl = adjustUrlForSize(url, tempSize);
                log("memory cache search, tempUrl=" + tempUrl + ",tempSize=" + tempSize);
                tempDrawable = memoryCache.getDrawable(tempUrl);
                if (tempDrawable != null) {
                    log("memory cache result, tempUrl=" + tempUrl + ",tempSize=" + tempSize);
                    Bitmap bmp = ((BitmapDrawable) tempDrawable).getBitmap();
                    // false keeps the source bitmap alive, since it is the one the memory cache
                    // returned for tempUrl.
                    bmp = compressBitmap(bmp, tempSize, currentSize, false);
                    // A failed scale leaves drawable null but still ends the search.
                    if (bmp != null) {
                        drawable = new BitmapDrawable(bmp);
                        // At i == index the bitmap comes back unscaled and is already cached under
                        // this url, so it is not stored again.
                        if (i != index) {
                            log("cache after compress , url=" + url);
                            memoryCache.putDrawable(url, drawable);
                        }
                    }
                    break;
                }
            }
        } else {
            drawable = memoryCache.getDrawable(url);
            log("getImageFromMemoryCache index<0 ,return ");
        }
        return drawable;
    }

    /**
     * Uses the same size search as the memory lookup, but against the disk cache; any hit that
     * scales successfully is also put in the memory cache under the requested url, even when no
     * scaling was needed.
     */
    private Drawable getFileCacheDrawable(String url) {
        Drawable drawable = null;
        String currentSize = getSizeForUrl(url);
        log("getImageFromFileCache url=" + url + ",size=" + currentSize);
        int index = ImageManager.imageSizes.indexOf(currentSize);
        if (index >= 0) {
            Drawable tempDrawable = null;
            for (int i = index; i < ImageManager.imageSizes.size(); i++) {
                String tempSize = ImageManager.imageSizes.get(i);
                String tempUrl = adjustUrlForSize(url, tempSize);
                tempDrawable = diskCache.getDrawable(tempUrl);
                log("file cache search, tempUrl=" + tempUrl + ",tempSize=" + tempSize);
                if (tempDrawable != null) {
                    log("file cache result, tempUrl=" + tempUrl + ",tempSize=" + tempSize);
                    BitmapDrawable bmpDrawable = (BitmapDrawable) tempDrawable;
                    Bitmap bmp = bmpDrawable.getBitmap();
                    // true recycles the source after a resize, because only the scaled copy is
                    // kept.
                    bmp = compressBitmap(bmp, tempSize, currentSize, true);
                    if (bmp != null) {
                        log("cache after compress,url =" + url);
                        drawable = new BitmapDrawable(bmp);
                        memoryCache.putDrawable(url, drawable);
                    }
                    break;
                }
            }
        } else {
            log("getImageFromFileCache index<0 ,return ");
            drawable = diskCache.getDrawable(url);
        }
        return drawable;
    }

    /**
     * 获得指定图片url的临时文件缓冲路径，异步请求
     */
    public final String getImageCachePath(String url, ImagePathListener listener, String h5Tag) {
        // Returns the path at once when the disk cache holds this exact url. Otherwise it returns
        // null and later calls onPathReady with the path, or with null on failure. Unlike
        // getImageDrawable, there is no size substitution, and the work runs on the caller's
        // thread.
        String h5Result = null;
        log("getImageCachePathForH5 url=" + url);
        if (!TextUtils.isEmpty(url)) {
            if (diskCache.exists(url)) {
                h5Result = diskCache.getFilePath(url);
                log("getImageCachePathForH5 mDiskCache path=" + h5Result);
            } else {
                // The group check and the network request run under one lock, so only the first
                // caller for a url issues a request.
                synchronized (pathListeners) {
                    Vector<ImagePathListener> vector = pathListeners.get(url);
                    if (vector != null) {
                        if (!vector.contains(listener)) {
                            vector.add(listener);
                        }
                        log("getImageCachePathForH5 mPathListener mPathListener=" + pathListeners);
                    } else {
                        vector = new Vector<ImagePathListener>();
                        vector.add(listener);
                        pathListeners.put(url, vector);
                        log("getImageCachePathForH5 network");
                        requestBitmap(url, mPathListener, null, h5Tag);
                    }
                }
            }
        }
        return h5Result;
    }

    private void requestBitmap(String url, OnCommandListener<Bitmap> listener,
                               IBitmapDisplayer displayer, Object tag) {
        // The displayer is keyed by url and consumed by whichever success callback handles that
        // url.
        if (displayer != null) {
            displayers.put(url, displayer);
        }
        BitmapRequest request = new BitmapRequest(listener);
        request.setHttpMode(RequestConstant.HttpMode.GET);
        request.setUrl(url);
        requestQueueManager.addRequest(request, tag);
    }

    /**
     * 设置内存及磁盘缓存对象
     */
    public final void setCaches(IMemoryCache memoryCache, IDiskCache diskCache) {
        // A null argument keeps the current cache, so either cache can be replaced on its own;
        // entries in the old cache are not carried over.
        if (memoryCache != null) {
            this.memoryCache = memoryCache;
        }
        if (diskCache != null) {
            this.diskCache = diskCache;
        }
    }

    /**
     * 取消批量url请求监听
     */
    public final void cancelRequests(Object tag) {
        // Listeners whose requests are cancelled are dropped without a callback, and because the
        // url group is gone, the next request for that url starts a new load.
        ArrayList<String> requestUrls = null;
        if (requestQueueManager != null) {
            requestUrls = requestQueueManager.cancelAll(tag);
        }
        if (requestUrls != null && !requestUrls.isEmpty()) {
            for (String url : requestUrls) {
                // Both drawable and path listeners for the cancelled url are dropped.
                drawableListeners.remove(url);
                pathListeners.remove(url);
            }
        }
    }

    /**
     * 关闭ImageManager调试日志
     */
    public final void disableLog() {
        debugEnabled = false;
    }

    final void log(String msg) {
        // Writes only when debugEnabled is true.
        if (debugEnabled) {
            LogM.log(this.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Scales src to toSize, given as "width*height"; when both sizes are equal, src itself is
     * returned untouched. Example: "186*248" to "168*224" calls createScaledBitmap(src, 168, 224,
     * false). Any exception or OutOfMemoryError gives null.
     */
    private Bitmap compressBitmap(Bitmap src, String fromSize, String toSize, boolean needRecycle) {
        Bitmap _rlt = null;

        try {
            // The do-while(false) is a block that break can leave early.
            do {
                if (toSize.equals(fromSize)) {
                    _rlt = src;
                    break;
                }
                log("compressBitmap currentSize=" + fromSize + ",targetSize=" + toSize);
                String regex = "\\*";
                String[] wAndHArray = toSize.split(regex);
                // A size without '*' falls back to "168*224", and the finally block then compares
                // against this new value.
                if (wAndHArray.length < 2) {
                    toSize = "168*224";
                    wAndHArray = toSize.split(regex);
                }

                _rlt = Bitmap.createScaledBitmap(src, Integer.parseInt(wAndHArray[0]),
                        Integer.parseInt(wAndHArray[1]), false);
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
            LogM.log(e.toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogM.log(e.toString());
        } finally {
            // Recycling happens even when scaling failed, so with needRecycle the caller must not
            // use src after a resize attempt.
            if (!toSize.equals(fromSize) && !src.isRecycled() && needRecycle) {
                src.recycle();
            }
        }

        return _rlt;
    }

    public final IMemoryCache getMemoryCache() {
        return memoryCache;
    }

    public final IDiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * Called on the handler's thread with the loaded drawable, or with null when loading failed.
     */
    public interface DrawableListener {
        public void onImageLoaded(String url, Drawable drawable);
    }

    /**
     * Called on the handler's thread with the disk cache path, or with null when the download
     * failed.
     */
    public interface ImagePathListener {
        public void onPathReady(String url, String path);
    }

    /**
     * Carries a drawable result from worker or network threads to the handler; a null drawable
     * means failure.
     */
    static class ImageHolder {

        String url;
        Drawable drawable;
    }

    /**
     * The path counterpart of ImageHolder; a null path means failure.
     */
    static class PathHolder {

        String url;
        String path;
    }

    /**
     * @param rawUrl
     * @param targetSize only "186*248" and "168*224" change the url
     * @return
     */
    public static String adjustUrlForSize(String rawUrl, String targetSize) {
        // Replaces the single character just before the first "_media" with the code for
        // targetSize; any other size leaves that character as it is. Example: "p1d_media.jpg" with
        // "168*224" becomes "p1h_media.jpg". Urls without "_media" are returned as given.
        String rlt = rawUrl;
        if (!TextUtils.isEmpty(rawUrl)) {
            if (rawUrl.contains("_media")) {
                String oldSize = rawUrl.substring(rawUrl.indexOf("_media") - 1,
                        rawUrl.indexOf("_media"));
                String newSize = oldSize;
                if ("186*248".equals(targetSize)) {
                    newSize = "d";
                } else if ("168*224".equals(targetSize)) {
                    newSize = "h";
                }
                rlt = rawUrl.substring(0, rawUrl.indexOf("_media") - 1) + newSize
                        + rawUrl.substring(rawUrl.indexOf("_media"), rawUrl.length());
            }
        }
        return rlt;
    }

    static String getSizeForUrl(String rawUrl) {
        // The inverse of adjustUrlForSize: "d" gives "186*248" and "h" gives "168*224". Anything
        // else, including a url without "_media", gives an empty string, which is not in
        // imageSizes, so the cache lookups use the url as is.
        String rlt = "";
        if (!TextUtils.isEmpty(rawUrl)) {
            if (rawUrl.contains("_media")) {
                String oldSize = rawUrl.substring(rawUrl.indexOf("_media") - 1,
                        rawUrl.indexOf("_media"));
                if ("d".equals(oldSize)) {
                    rlt = "186*248";
                } else if ("h".equals(oldSize)) {
                    rlt = "168*224";
                }
            }
        }
        return rlt;
    }
}
