package com.dangdang.ddsharesdk;

import android.os.Handler;
import android.os.Looper;

import com.dangdang.ddsharesdk.domain.ShareData;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Holds the share in progress (its ShareData and ShareListener) and passes the platforms' answers
 * to that listener, on the main thread: QQ and Weibo answer on worker threads. A new share
 * replaces the one held.
 */
public class ShareListenerManager {

    private static ShareListenerManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ShareData shareData;
    private ShareListener listener;

    private ShareListenerManager() {
    }

    public static synchronized ShareListenerManager getInstance() {
        if (instance == null) {
            instance = new ShareListenerManager();
        }
        return instance;
    }

    public synchronized void setShareListener(ShareData shareData, ShareListener listener) {
        this.shareData = shareData;
        this.listener = listener;
    }

    private interface Event {
        void sendTo(ShareListener listener, ShareData data);
    }

    /** Runs the event against the listener held now, on the main thread. */
    private void dispatch(final Event event) {
        final ShareListener target;
        final ShareData data;
        synchronized (this) {
            target = listener;
            data = shareData;
        }
        if (target == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.sendTo(target, data);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    event.sendTo(target, data);
                }
            });
        }
    }

    public void onShareStart() {
        dispatch(new Event() {
            @Override
            public void sendTo(ShareListener listener, ShareData data) {
                listener.onShareStart();
            }
        });
    }

    public void onComplete(final Object result) {
        dispatch(new Event() {
            @Override
            public void sendTo(ShareListener listener, ShareData data) {
                listener.onShareComplete(result, data);
            }
        });
    }

    public void onError(final Exception e) {
        dispatch(new Event() {
            @Override
            public void sendTo(ShareListener listener, ShareData data) {
                listener.onShareFailure(e);
            }
        });
    }

    public void onCancel() {
        dispatch(new Event() {
            @Override
            public void sendTo(ShareListener listener, ShareData data) {
                listener.onShareCancel();
            }
        });
    }

    /** WeChat's answer to a share that went through (WXEntryActivity passes those). */
    public void onWeixinResponse(BaseResp resp) {
        onComplete(resp);
    }
}
