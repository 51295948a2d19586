/*
 * Base activity that keeps one loading overlay per container ViewGroup, sends network requests to
 * the application-wide RequestQueueManager under an owner tag, and can optionally swallow
 * horizontal swipes. onCreate fetches the queue manager before calling init, so subclasses can
 * send requests from init. BaseFragment routes its overlays and requests through the same methods,
 * using itself as the tag. The pause and resume hooks act only on GIF overlays.
 */
package com.dangdang.zframework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.Request;
import com.dangdang.zframework.network.command.RequestQueueManager;
import com.dangdang.zframework.view.DDLoadingView;
import com.dangdang.zframework.view.GifLoadingView;
import com.dangdang.zframework.view.LoadingView;
import com.dangdang.zframework.view.ProgressLoadingView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Requests tagged with this activity instance are cancelled in onDestroy, and all loading overlays
 * are removed before releaseResources runs.
 */
public abstract class BaseActivity extends FragmentActivity {

    public enum LoadingViewType {
        GIF,
        /**
         * 当当猴子
         */
        DDMonkey,
        /**
         * 进度条效果
         */
        ProgressBar
    }

    /**
     * Keyed by container. Each container holds at most one overlay, because showLoading reuses an
     * existing entry instead of adding a second view.
     */
    private HashMap<ViewGroup, LoadingView> loadingViews = new HashMap<ViewGroup, LoadingView>();
    /**
     * Decides which LoadingView subclass showLoading builds, and whether onPause and onResume
     * treat the overlays as GIF views.
     */
    private LoadingViewType loadingViewType = LoadingViewType.DDMonkey;
    /**
     * Null until onCreate runs, so addRequest and cancelRequest must not be called before then.
     */
    protected RequestQueueManager requestQueueManager;

    /**
     * When true, dispatchTouchEvent records the x position at ACTION_DOWN in downX and the travel
     * since then in deltaX.
     */
    private boolean swipeEnabled = false;
    private float downX, deltaX;

    protected abstract void releaseResources();

    protected abstract void init(Bundle savedInstanceState);

    /**
     * commitAllowingStateLoss does not throw if the state has already been saved. In that case the
     * replacement can be lost when the activity is recreated.
     */
    public final void replaceFragment(Fragment newFragment, int containerViewId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerViewId, newFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A null container is only logged. The map lookup then finds nothing, so no view is touched.
     */
    public final void hideLoading(ViewGroup loadingView) {
        if (null == loadingView) {
            LogM.error("hidGifLoading view==null");
        }
        try {
            // The entry is removed before stop and removeView run, so a failure in either still
            // leaves the map without it.
            LoadingView view = loadingViews.get(loadingView);
            if (null != view) {
                loadingViews.remove(loadingView);
                view.stop();
                loadingView.removeView(view.getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this again for a container that already has an overlay only changes the background
     * when it differs. No second view is added.
     */
    public final void showLoading(ViewGroup loadingView, int background) {
        if (null == loadingView) {
            LogM.error("showLoading view==null");
        }

        try {
            LoadingView view = loadingViews.get(loadingView);
            if (null != view) {
                if (background != view.getLoadingBackground()) {
                    view.setLoadingBackground(background);
                }
            } else {
                if (loadingViewType == LoadingViewType.GIF) {
                    GifLoadingView gifView = new GifLoadingView(this);
                    view = gifView;
                    view.setLoadingBackground(background);
                    gifView.setGifResource(R.drawable.loading_gif);
                } else if (loadingViewType == LoadingViewType.DDMonkey) {
                    view = new DDLoadingView(this);
                    view.setLoadingBackground(background);
                } else if (loadingViewType == LoadingViewType.ProgressBar) {
                    view = new ProgressLoadingView(this);
                    view.setLoadingBackground(background);
                } else {
                    return;
                }
                loadingViews.put(loadingView, view);
                // The two -1 values are MATCH_PARENT, so the overlay covers the whole container.
                loadingView.addView(view.getView(), new ViewGroup.LayoutParams(-1, -1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRequest(Request<?> request) {
        // The tag is this instance, so destroying one activity cancels only its own requests.
        this.addRequest(request, this);
    }

    /**
     * The tag is what cancelRequest later matches. The activity passes itself and BaseFragment
     * passes the fragment.
     */
    protected final void addRequest(Request<?> req, Object tag) {
        requestQueueManager.addRequest(req, tag);
    }

    protected final void cancelRequest(Object tag) {
        requestQueueManager.cancelAll(tag);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        if (!swipeEnabled) {
            result = super.dispatchTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: a DOWN at x=50 and a last MOVE at x=180 give deltaX=130. The UP
                    // then returns true without calling super, so child views never receive it.
                    deltaX = ev.getX() - downX;
                    break;
                case MotionEvent.ACTION_UP:
                    // a horizontal drag of more than 100px swallows the up event
                    if (deltaX > 100) {
                        return true;
                    } else if (deltaX < -100) {
                        return true;
                    }
                    break;
            }

            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application to be a BaseApplication. The manager is null when
        // BaseApplication.onCreate skipped creating it.
        requestQueueManager = ((BaseApplication) getApplication()).getRequestQueueManager();
        init(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try, so a failure in one does not stop the later ones.
        // releaseResources runs last.
        try {
            super.onDestroy();
            cancelRequest(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each overlay is stopped and detached while iterating, and the map is cleared once
            // afterwards, not per entry during iteration.
            Iterator<ViewGroup> it = loadingViews.keySet().iterator();
            while (it.hasNext()) {
                ViewGroup key = it.next();
                LoadingView value = loadingViews.get(key);
                value.stop();
                key.removeView(value.getView());
            }
            loadingViews.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The type check guards the casts to GifLoadingView below, since only GIF overlays have
        // pause and resume.
        if (loadingViewType == LoadingViewType.GIF) {
            try {
                Collection<LoadingView> values = loadingViews.values();
                for (LoadingView view : values) {
                    ((GifLoadingView) view).pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error1) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadingViewType == LoadingViewType.GIF) {
            try {
                Collection<LoadingView> values = loadingViews.values();
                for (LoadingView view : values) {
                    ((GifLoadingView) view).resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error1) {
            }
        }
    }
}
