package com.dangdang.zframework.view;

import android.view.View;

/**
 * A loading overlay that BaseActivity lays over a container.
 */
public interface LoadingView {

    public View getView();

    /**
     * Ends the animation; called before the view is removed.
     */
    public void stop();

    /**
     * The background colour (0 = transparent).
     */
    public int getLoadingBackground();

    public void setLoadingBackground(int color);
}
