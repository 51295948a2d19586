/*
 * Draws eight dots on a 16 dp circle and, while running, asks for another frame after each draw,
 * so the lit dot follows the clock. stop() only ends that scheduling, and the last frame stays on
 * screen.
 */
package com.dangdang.zframework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * The default loading overlay: a ring of dots drawn on a coloured background, the brightest dot
 * going round once a second, until stop().
 */
public class DDLoadingView extends View implements LoadingView {

    private static final int DOTS = 8;
    private static final long ROUND_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int background;
    private boolean running = true;

    public DDLoadingView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = 16 * density;
        float dot = 3 * density;
        // The lit dot's index comes from the time within the current second: at 1375 ms uptime it
        // is 375 * 8 / 1000 = 3.
        int head = (int) ((SystemClock.uptimeMillis() % ROUND_MS) * DOTS / ROUND_MS);
        for (int i = 0; i < DOTS; i++) {
            // Angle 0 puts the dot straight above the centre, and growing angles go clockwise, as
            // the sin and minus-cos offsets show.
            double angle = 2 * Math.PI * i / DOTS;
            // The dot at head is opaque; those behind it fade out.
            int age = (head - i + DOTS) % DOTS;
            // Alpha falls by 200 / 8 = 25 per step of age, from 255 at the head to 255 - 175 = 80
            // for the dot seven behind it.
            paint.setAlpha(255 - age * 200 / DOTS);
            canvas.drawCircle(cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)), dot, paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public int getLoadingBackground() {
        return background;
    }

    @Override
    public void setLoadingBackground(int color) {
        // The colour is kept as an int because the view's background can only be read back as a
        // drawable.
        background = color;
        setBackgroundColor(color);
    }
}
