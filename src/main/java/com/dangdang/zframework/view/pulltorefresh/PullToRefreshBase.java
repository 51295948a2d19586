package com.dangdang.zframework.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view T. At its top (or bottom) a further drag reveals the header (or footer);
 * letting go once it is fully shown calls the listener and keeps it shown until
 * onRefreshComplete(). Mode 1 pulls down, 2 pulls up, 3 both. Each direction needs its layout
 * (initHeader / initFooter); inflated views start in mode 1 with a header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    private static final int MODE_PULL_UP_TO_REFRESH = 0x2;

    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    /**
     * The view moves one pixel per two pixels of finger travel.
     */
    private static final float FRICTION = 2.0f;

    private static final String PULL_LABEL = "Pull to refresh";
    private static final String RELEASE_LABEL = "Release to refresh";
    private static final String REFRESHING_LABEL = "Loading...";

    private final int mode;
    private int currentMode;
    private int state = PULL_TO_REFRESH;
    private final int touchSlop;
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;
    private boolean isBeingDragged = false;

    private final T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int headerHeight;
    private int footerHeight;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, null);
        init();
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mode = MODE_PULL_DOWN_TO_REFRESH;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        init();
        initHeader();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Makes the wrapped view; called once from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the wrapped view shows its first item at the top.
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * Whether the wrapped view shows its last item at the bottom.
     */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Adds the layout shown when pulling down.
     */
    public void initHeader() {
        if (headerLayout == null) {
            headerLayout = new LoadingLayout(getContext(), MODE_PULL_DOWN_TO_REFRESH, RELEASE_LABEL, PULL_LABEL, REFRESHING_LABEL);
            addView(headerLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            headerHeight = measureHeight(headerLayout);
            updatePadding();
        }
    }

    /**
     * Adds the layout shown when pulling up.
     */
    public void initFooter() {
        if (footerLayout == null) {
            footerLayout = new LoadingLayout(getContext(), MODE_PULL_UP_TO_REFRESH, RELEASE_LABEL, PULL_LABEL, REFRESHING_LABEL);
            addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            footerHeight = measureHeight(footerLayout);
            updatePadding();
        }
    }

    private static int measureHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Negative padding puts the header above and the footer below the visible area.
     */
    private void updatePadding() {
        setPadding(0, -headerHeight, 0, -footerHeight);
    }

    /**
     * Shows the header in its refreshing state, as if the user had pulled down. The listener is
     * not called.
     */
    public final void setRefreshing() {
        if (state != REFRESHING && headerLayout != null) {
            currentMode = MODE_PULL_DOWN_TO_REFRESH;
            setRefreshingInternal();
        }
    }

    /**
     * Hides the header or footer again after a refresh.
     */
    public final void onRefreshComplete() {
        if (state != PULL_TO_REFRESH) {
            resetHeader();
        }
    }

    private void setRefreshingInternal() {
        state = REFRESHING;
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            footerLayout.refreshing();
            scrollTo(0, footerHeight);
        } else {
            headerLayout.refreshing();
            scrollTo(0, -headerHeight);
        }
    }

    private void resetHeader() {
        state = PULL_TO_REFRESH;
        isBeingDragged = false;
        if (headerLayout != null) {
            headerLayout.reset();
        }
        if (footerLayout != null) {
            footerLayout.reset();
        }
        scrollTo(0, 0);
    }

    private boolean canPullDown() {
        return (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && headerLayout != null && isReadyForPullDown();
    }

    private boolean canPullUp() {
        return (mode & MODE_PULL_UP_TO_REFRESH) != 0 && footerLayout != null && isReadyForPullUp();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = lastMotionY = event.getY();
                lastMotionX = event.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != REFRESHING) {
                    float y = event.getY();
                    float dy = y - lastMotionY;
                    float ady = Math.abs(dy);
                    // Only a mainly vertical drag past the slop starts a pull.
                    if (ady > touchSlop && ady > Math.abs(event.getX() - lastMotionX)) {
                        if (dy >= 1f && canPullDown()) {
                            currentMode = MODE_PULL_DOWN_TO_REFRESH;
                            lastMotionY = y;
                            isBeingDragged = true;
                        } else if (dy <= -1f && canPullUp()) {
                            currentMode = MODE_PULL_UP_TO_REFRESH;
                            lastMotionY = y;
                            isBeingDragged = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (state == REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (canPullDown() || canPullUp()) {
                    initialMotionY = lastMotionY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == RELEASE_TO_REFRESH) {
                        setRefreshingInternal();
                        if (onRefreshListener != null) {
                            if (currentMode == MODE_PULL_UP_TO_REFRESH) {
                                onRefreshListener.onPullUpToRefresh();
                            } else {
                                onRefreshListener.onPullDownToRefresh();
                            }
                        }
                    } else {
                        resetHeader();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int newHeight;
        LoadingLayout layout;
        int layoutHeight;
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
            layout = footerLayout;
            layoutHeight = footerHeight;
        } else {
            newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
            layout = headerLayout;
            layoutHeight = headerHeight;
        }
        scrollTo(0, newHeight);
        if (newHeight != 0) {
            if (state == PULL_TO_REFRESH && layoutHeight < Math.abs(newHeight)) {
                state = RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            } else if (state == RELEASE_TO_REFRESH && layoutHeight >= Math.abs(newHeight)) {
                state = PULL_TO_REFRESH;
                layout.pullToRefresh();
            }
        }
    }

    public interface OnRefreshListener {
        public void onPullDownToRefresh();

        public void onPullUpToRefresh();
    }
}
