/*
 * Produces per-frame positions for a one-axis scroll animation. startScroll sets a distance and a
 * duration. Each computeScrollOffset call then advances an internal time counter by a fixed step,
 * without reading the clock, and maps the progress through an easing curve to currX. The default
 * curve is viscousFluid, and a supplied Interpolator replaces it. Mode 1 instead interpolates a
 * precomputed 101-point spline table and clamps to min/max bounds. Callers poll
 * computeScrollOffset each frame until it returns false, reading getCurrX.
 */
package com.dangdang.original.reader.view;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.dangdang.zframework.log.LogM;

/**
 * @说明：自定义的滚动器类，该类主要用于实现平滑的滚动效果。
 */
public class Scroller {
    private int mode; // 滑动模式
    private int startX; // 开始位置X
    private int startY; // 开始位置Y
    private int finalX; // 最终位置X
    private int finalY; // 最终位置Y

    private int minX; // 最小X
    private int minY; // 最小Y
    private int maxX; // 最大X
    private int maxY; // 最大Y

    private int currX; // 当前位置X
    private int currY; // 当前位置Y

    private long startTime; // 开始时间
    private int duration; // 持续时间

    private float deltaX; // X的滑动距离
    private float deltaY; // Y的滑动距离
    private boolean finished; // 是否结束
    private Interpolator interpolator; // 插值器

    private int defaultDuration; // 默认时间
    private float durationReciprocal; // 持续时间倒数
    private float durationScale;  // 持续时间缩放值

    /**
     * The constructor sets both fields to defaultDuration. timeDelta is the progress time the next
     * computeScrollOffset call uses, and speedDelta is how much it grows per call.
     */
    private int speedDelta = this.defaultDuration;
    private int timeDelta = this.defaultDuration;

    private boolean useFlywheel; // 飞轮
    private float friction; // 摩擦力
    /**
     * Density times 160 gives dots per inch, for example 320 at density 2.
     */
    private final float pixelsPerInch; // 每英寸的像素值（分辨率）

    private static float decelerationRate = (float) (Math.log(0.75) / Math.log(0.9));//减速率
    private static final float[] splineTable = new float[101];//样条表
    private static float splineScale;//样条缩放值
    private static float splineNormalizer;//样条正常值

    private static float maxDuration2 = 800f;//最大持续时间
    private static float tension = 0.4f; //张力
    private static float viscousFactor = 1.0f - tension; //粘度因素

    /**
     * @函数名：static
     * @参数： void
     * @返回值：无
     * @说明：初始化，计算所需的值
     */
    static {
        //实现动画加速，减速的效果
        float x_min = 0.0f;
        // For each of 101 progress values t = i/100, bisection finds x in [0, 1] where the cubic
        // tx is within 0.00001 of t, and the table stores coef + x³ for that x. x_min is not reset
        // between entries, so each search starts from the previous entry's lower bound.
        for (int i = 0; i <= 100; i++) {//有101个数据
            float t = i / 100.0f;//获取第i个百分比
            float x_max = 1.0f;
            float x;
            float tx;
            float coef;
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * tension + viscousFactor * x) + x * x * x;
                if (Math.abs(tx - t) < 0.00001) {
                    break;
                }
                if (tx > t) {
                    x_max = x;
                } else {
                    x_min = x;
                }
            }

            splineTable[i] = coef + x * x * x;

        }

        // The last entry is pinned to exactly 1, so full progress maps to the full distance.
        splineTable[100] = 1.0f;
        splineScale = 8;
        splineNormalizer = 1.0f;
        // splineNormalizer is set to 1 first, so viscousFluid(1) is computed unscaled; its
        // reciprocal then makes viscousFluid(1) return 1.
        splineNormalizer = 1.0f / viscousFluid(1.0f);
    }
    
    /**
     * @函数名：Scroller
     * @参数： context 上下文信息
     * @参数： interpolator 插值器
     * @返回值：无
     * @说明：构造函数
     */
    public Scroller(Context context, Interpolator interpolator) {
        // Flywheel is on when the app targets Honeycomb or later.
        this(context, interpolator,
           context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }
    
    /**
     * 构造函数
     * 
     * @param context
     *            上下文信息
     * @param interpolator
     *            插值器
     * @param flywheel
     *            是否为飞轮效果。targetSdkVersion为3.0及以上时打开
     */
    private Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        // With defaultDuration 40 and durationScale 1, each computeScrollOffset call advances
        // progress time by 40.
        this.defaultDuration = 40;
        this.durationScale = 1.0f;
        this.speedDelta = this.defaultDuration;
        this.timeDelta =this.defaultDuration;
        this.finished = true;
        this.interpolator = interpolator;
        this.pixelsPerInch = (context.getResources().getDisplayMetrics().density * 160.0f);//当前屏幕的分辨率
        this.friction = (386.0878f * this.pixelsPerInch * ViewConfiguration.getScrollFriction());//摩擦力
        this.useFlywheel = flywheel;//是否使用飞轮模式
    }
    
    /**
     * 打印调试信息
     * @param message
     * 		信息内容
     */
    private void logDebug(String message) {
        LogM.log(getClass().getSimpleName(), " [danim]" + message);
    }
    
    /**
     * 获取动画进度值
     * 
     * @param t
     *           当前时间百分比的t0-t1
     * @return
     *        当前的t0-t1所占的mPos0-mPos1的百分比
     */
    private static float viscousFluid(float t) //使动画按一定的速度曲线形式变化
    {
        // Input is stretched by 8. Below 1 the curve rises slowly as t − (1 − e^−t); above 1 it
        // approaches 1 exponentially. start equals the first branch's value at t = 1, about 0.368,
        // so the two pieces meet there.
        t *= splineScale;
        if (t < 1.0f) {
            return (t - (1.0f - (float)Math.exp(-t))) * splineNormalizer;
        }
        float start = 0.36787945f;
        return (start + (1.0f - (float)Math.exp(1.0f - t)) * (1.0f - start)) * splineNormalizer;
    }
    
    /**
     * 设置默认时间
     * @param duration
     *            默认时间
     */
    public final void setDefaultDuration(int duration) {
        // Leaves speedDelta and timeDelta unchanged. The new step takes effect only when
        // computeScrollOffset next sees a finished scroll and reloads speedDelta.
        this.defaultDuration = duration;
        this.durationScale = 1.0f;
    }
    
    /**
     * 开始滚动
     * 
     * @param distances
     *            移动的距离
     * @param step
     *            时间
     */
    public final void startScroll(int distances, int step) 
    {
    	logDebug(" startScroll ");
        // Scrolls are relative and move along X only: the start is 0 and the target is distances,
        // so currX is the offset from where the scroll began.
        this.mode = 0;
        this.finished = false;
        this.duration = step;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = 0;
        this.startY = 0;
        this.finalX = (0 + distances);
        this.finalY = (0 + 0);
        this.deltaX = (this.finalX - this.startX);
        this.deltaY = (this.finalY - this.startY);
        // A step of 0 gives an infinite reciprocal, but the first computeScrollOffset call then
        // takes the finish branch, since its time is not below the duration.
        this.durationReciprocal = (1.0f / this.duration);
    }

    /**
     * @函数名：isFinished
     * @参数： void
     * @返回值：true表示已完成;false表示未完成
     * @说明：动画是否完成
     */
    public final boolean isFinished() {
        return finished;
    }
    
    /**
     * 界面滚动完的X
     * 
     * @return X坐标
     */
    public final int getCurrX() {
        return currX;
    }
    
    /**
     * 界面滚动完的Y
     * 
     * @return Y坐标
     */
    public final int getCurrY() {
        return currY;
    }
    
    /**
     * 获取最终X
     * 
     * @return X位置
     */
    public final int getFinalX() {
        return finalX;
    }
    
    /**
     * 计算新的滑动量和判断动画是否完成
     * 
     * @return 如果为true表示计算成功；如果为false表示已经完成
     */
    public final boolean computeScrollOffset() {
        // Once finished, every further call returns false and resets the counter and step, so the
        // next scroll counts from the start.
        if (finished) {
            timeDelta = 0;
            speedDelta = defaultDuration;
            logDebug(" endScroll ");
            return false;
        }
        
        int systemClock = this.timeDelta;
        // A zero counter, as a finished scroll leaves it, restarts at twice the default step: with
        // default 40 the times are 80, 120, 160 and so on. A fresh scroller starts at 40, the
        // value the constructor set.
        if (systemClock <= 0) {
            this.timeDelta = (this.defaultDuration * 2);
            systemClock = this.timeDelta;
        }
        
        this.timeDelta = (systemClock + this.speedDelta);
        // durationScale is 1.0 under both shown setters, so speedDelta stays constant.
        this.speedDelta = ((int)(this.speedDelta * this.durationScale));
        
        // For example, startScroll(300, 400) after a finished scroll eases through times 80 to
        // 360. The call at 400 snaps currX to 300, sets finished and still returns true; only the
        // following call returns false.
        if (systemClock < this.duration) {
            switch (this.mode) {
                case 0: 
                    float x = systemClock * this.durationReciprocal;//0.0f-1.0f。也就是当前的动画时间的百分比
                    if (interpolator == null) {//如果为空，使用默认的粘性流体曲线
                        x = viscousFluid(x);//0.0f-1.0f。也就是当前的动画时间的百分比
                    } else {
                        x = interpolator.getInterpolation(x);//0.0f-1.0f。也就是当前的动画时间的百分比
                    }

                    int newX = startX + Math.round(x * deltaX);
                    int newY = startY + Math.round(x * deltaY);
                    currX = newX;
                    currY = newY;
                    break;
                case 1: 
                    float v = systemClock / (float)this.duration;//0.0f-1.0f。也就是当前的动画时间的百分比
                    
                    // Because systemClock < duration, v stays below 1, so index is at most 99 and
                    // index + 1 stays inside the table. For example, v = 0.257 blends entries 25
                    // and 26 at 70 percent of the way.
                    int index = (int)(100.0f * v);//将百分比放大100倍。用来计算插值后的百分比
                    float x_min = index / 100.0f;//获取当前v0所对应的百分比
                    float x_max = (index + 1) / 100.0f;//获取当前v1所对应的百分比
                    float vx_min = splineTable[index];//v0对应的插值数据
                    float vx_max = splineTable[(index + 1)];//v1对应的插值数据
                    v = vx_min + (v - x_min) / (x_max - x_min) * (vx_max - vx_min);//将插值数据*当前v0-v1对应的百分比，获取经过插值系数计算后的百分比。
                    
                    int number1 = startX;//初始X
                    int number2 = finalX - startX;//最终X-nowX
                    int mposDelta = Math.round(v * number2);//插值系数乘以（mPos0-mPos1）
                    currX = (number1 + mposDelta);//当前X
                    // Both axes are clamped to their min/max bounds, and reaching both final
                    // values ends the scroll early.
                    currX = Math.min(this.currX, this.maxX);
                    currX = Math.max(this.currX, this.minX);
                    
                    number1 = startY;//初始Y
                    number2 = finalY - startY;//最终Y-nowY
                    mposDelta = Math.round(v * number2);
                    this.currY = (number1 + mposDelta);
                    this.currY = Math.min(this.currY, this.maxY);
                    this.currY = Math.max(this.currY, this.minY);
                    
                    if ((currX == this.finalX) && (currY == this.finalY)) //判断是否已走完
                    {
                        this.finished = true;
                    }
                    break;
            }
        } else //说明已走完
        {
            currX = finalX;
            currY = finalY;
            finished = true;
            logDebug(" pre getInter Finished timePassed=" + systemClock
               + ", mDuration="
               + duration);
        }
        
        return true;
    }
}
