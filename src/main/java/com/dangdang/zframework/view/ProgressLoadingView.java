package com.dangdang.zframework.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar centred on a coloured background.
 */
public class ProgressLoadingView extends FrameLayout implements LoadingView {

    private final ProgressBar progressBar;
    private int background;

    public ProgressLoadingView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void stop() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLoadingBackground() {
        return background;
    }

    @Override
    public void setLoadingBackground(int color) {
        background = color;
        setBackgroundColor(color);
    }
}
