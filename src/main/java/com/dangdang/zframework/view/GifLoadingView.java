/*
 * Centres one ImageView in a frame. It starts, stops or restarts the shown drawable only when that
 * drawable is Animatable, and each call leaves other drawables alone. stop() from LoadingView is
 * the same as pause(), so a stopped view can be resumed.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a drawable resource centred on a coloured background. A still image stays still; an
 * animated drawable (Animatable) runs until paused or stopped.
 */
public class GifLoadingView extends FrameLayout implements LoadingView {

    private final ImageView imageView;
    private int background;

    public GifLoadingView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setGifResource(int resId) {
        imageView.setImageResource(resId);
        // A new resource starts at once, so an animated one runs without a separate resume() call.
        resume();
    }

    public void pause() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    public void resume() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public int getLoadingBackground() {
        return background;
    }

    @Override
    public void setLoadingBackground(int color) {
        // The colour is stored too, because the background set on the view can only be read back
        // as a drawable.
        background = color;
        setBackgroundColor(color);
    }
}
