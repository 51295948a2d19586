/*
 * Holds the screen rectangles and touch bookkeeping used to classify taps and drags on a reader
 * page. initRects builds two control regions from ReadConfig sizes, plus two square corners and
 * two full-width bands whose side is cornerSize; refreshRects rebuilds all of them when the screen
 * size or config changes. touchStart and touchEnd hold two positions that hasMoved and
 * isMovingForward compare. recordTime and isIntervalElapsed form a one-shot timer that resetTimer
 * rearms.
 */
package com.dangdang.original.reader.holder;

import android.content.Context;
import android.graphics.Rect;

import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.zframework.utils.DRUiUtility;

public class ControllerHolder
{
    private Context context;

    //  控制区域
    private Rect topLeftRegion;
    private Rect bottomRightRegion;

    private Rect topLeftCorner;
    private Rect bottomRightCorner;

    private Rect topBand;
    private Rect bottomBand;

    /**
     * -1 means no position has been recorded; hasMoved treats either value being -1 as no
     * movement.
     */
    private int touchStart = -1;
    private int touchEnd   = -1;

    /**
     * Time from the first recordTime call since the last resetTimer; timeRecorded keeps later
     * calls from overwriting it.
     */
    private long recordedTime = 0;
    private boolean timeRecorded = false;

    /**
     * Stored by setPoints exactly as given and returned as-is by getPoints.
     */
    private int[] points;

    public ControllerHolder(Context context)
    {
        this.context = context;
        initRects(context);
    }

    /**
     * Sizes come from the ReadConfig singleton, so the rects are only as current as the config was
     * when this last ran.
     */
    private void initRects(Context context)
    {
        ReadConfig config = ReadConfig.getInstance();
        int screenHeight = config.getScreenHeight();
        int screenWidth  = config.getScreenWidth();

        float density = DRUiUtility.getInstance(context).getDensity();

        // Corner side in pixels is 50 scaled by the density, e.g. density 2.0 gives 100; the int
        // cast truncates any fraction.
        int cornerSize = (int)(50f * density);

        int regionWidth = (int)ReadConfig.getInstance().getRegionWidth();
        int topHeight   = (int)ReadConfig.getInstance().getTopRegionHeight();
        int bottomHeight = (int)ReadConfig.getInstance().getBottomRegionHeight();

        topLeftRegion = new Rect();
        topLeftRegion.left   = 0;
        topLeftRegion.top    = 0;
        topLeftRegion.right  = regionWidth;
        topLeftRegion.bottom = topHeight;

        bottomRightRegion = new Rect();
        bottomRightRegion.left   = screenWidth - regionWidth;
        bottomRightRegion.top    = screenHeight - bottomHeight;
        bottomRightRegion.right  = screenWidth;
        bottomRightRegion.bottom = screenHeight;


        // Left and top keep Rect's default of 0, so this square spans (0,0) to (cornerSize,
        // cornerSize).
        topLeftCorner = new Rect();
        topLeftCorner.right  = cornerSize;
        topLeftCorner.bottom = cornerSize;

        bottomRightCorner = new Rect();
        bottomRightCorner.left   = screenWidth - cornerSize;
        bottomRightCorner.top    = screenHeight - cornerSize;
        bottomRightCorner.right  = screenWidth;
        bottomRightCorner.bottom = screenHeight;

        //  Band
        topBand = new Rect();
        topBand.left = 0;
        topBand.top  = 0;
        topBand.right = screenWidth;
        topBand.bottom = cornerSize;

        bottomBand  = new Rect();
        bottomBand.left = 0;
        // The height reuses topBand.bottom, so the bottom band is also cornerSize tall; with
        // screenHeight 1280 and cornerSize 100 it covers y 1180 to 1280.
        bottomBand.top  = screenHeight - topBand.bottom;
        bottomBand.right = screenWidth;
        bottomBand.bottom = screenHeight;
    }

    public final void refreshRects()
    {
        initRects(context);
    }

    public final void setTouchStart(int value)
    {
        touchStart = value;
    }

    public final void resetTouch()
    {
        touchStart = touchEnd = -1;
    }

    public final void resetTimer()
    {
        timeRecorded = false;
    }

    /**
     * Only the first call after resetTimer stores its time; later calls are ignored until
     * resetTimer clears the flag.
     */
    public final void recordTime(long time)
    {
        if (!timeRecorded) {
            timeRecorded = true;
            recordedTime = time;
        }
    }

    public final void setPoints(int[] values)
    {
        points = values;
    }

    public final boolean isInCorner(int x, int y)
    {
        // Rect.contains counts the left and top edges but not the right and bottom ones.
        return bottomRightCorner.contains(x, y) || topLeftCorner.contains(x, y);
    }

    public final void setTouchEnd(int value)
    {
        touchEnd = value;
    }

    /**
     * Compares in whatever units the caller passed to recordTime; if recordTime was never called,
     * recordedTime is 0, so any time of 1000 or more passes.
     */
    public final boolean isIntervalElapsed(long time)
    {
        return time - recordedTime >= 1000;
    }

    public final int[] getPoints()
    {
        return points;
    }

    /**
     * Returns the inner corners of the two control regions: index 0 is the bottom-right of the
     * top-left region, index 1 the top-left of the bottom-right region; a new array is built on
     * every call.
     */
    public final int[][] getCornerPoints()
    {
        int[][] points = new int[2][2];
        points[0] = new int[]{ topLeftRegion.right,         topLeftRegion.bottom };
        points[1] = new int[]{ bottomRightRegion.left,  bottomRightRegion.top };
        return points;
    }

    public final boolean hasMoved()
    {
        // Requires both positions to be recorded; the abs > 0 test amounts to the two values
        // differing.
        return touchStart != -1 && touchEnd != -1 && Math.abs(touchEnd - touchStart) > 0;
    }

    public final boolean isMovingForward()
    {
        // Does not check for -1, so it is meaningful only after hasMoved is true; with start 300
        // and end 120 it returns false.
        return touchEnd > touchStart;
    }

}
