/*
 * Shows a full-height popup menu of six icon buttons with labels over a blurred screenshot of the
 * current activity, and animates it in and out. show works as a toggle. The first call inflates
 * the layout, caches its views in a ViewHolder and creates the PopupWindow. While the window is
 * open, the next call plays a staggered closing flip and posts a delayed task. That task dismisses
 * the window, drops the window and holder so a later call rebuilds them, and notifies the dismiss
 * listener. The animating flag blocks a second close while one is pending, and the container and
 * every button share one click listener.
 */
package com.dangdang.original.shelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.anim.Rotate3dAnimation;
import com.dangdang.original.common.util.Blur;
import com.dangdang.original.common.util.ScreenShot;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.view.DDImageButton;

import java.lang.ref.WeakReference;

public class ShelfPopMenu {
    /**
     * Inflated menu layout; it is also the target of the blurred screenshot and of backgrounds
     * delivered through MyHandler.
     */
    View contentView;
    /**
     * Pixel offsets read from dimension resources and used only as pivot points for the 3D
     * rotations.
     */
    private int offsetX;
    private int offsetY;
    /**
     * True from the start of a closing sequence until the delayed dismissal task runs; it keeps
     * repeated show calls from restarting the close.
     */
    boolean animating;
    Context context;
    PopupWindow popupWindow;
    OnDismissListener dismissListener;
    ViewHolder viewHolder;
    /**
     * Base step in milliseconds: each animation runs this long, and stagger offsets are whole
     * multiples of it.
     */
    private long animationDuration = 150L;
    /**
     * Must be set before the first show, because listeners are attached only when the views are
     * inflated.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Created only when a context is supplied; both delayed tasks in show are posted to it.
     */
    private Handler handler;

    public ShelfPopMenu(Context context, OnDismissListener listener) {
        this.context = context;
        this.dismissListener = listener;
        // With a null context, offsets stay 0 and no handler exists.
        if (this.context != null) {
            this.offsetX = (int) this.context.getResources().getDimension(R.dimen.shelf_pop_menu_offset_x);
            this.offsetY = (int) this.context.getResources().getDimension(R.dimen.shelf_pop_menu_offset_y);
            this.handler = new MyHandler(this);
        }
    }

    private static AlphaAnimation createAlphaAnimation(float from, float to, long duration, long startOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        return alphaAnimation;
    }

    /**
     * Combines a fade with a 20-pixel horizontal slide. Showing fades 0→1 while sliding from x=20
     * to 0, and hiding reverses both. Passing true to AnimationSet makes the children share the
     * set's interpolator.
     */
    private static AnimationSet createFadeSlideAnimation(boolean show, long duration, long startOffset) {
        AnimationSet animationSet = new AnimationSet(true);
        if (show) {
            animationSet.addAnimation(createAlphaAnimation(0.0f, 1.0f, duration, startOffset));
            animationSet.addAnimation(createTranslateAnimation(20.0f, 0.0f, duration, startOffset));
        } else {
            animationSet.addAnimation(createAlphaAnimation(1.0f, 0.0f, duration, startOffset));
            animationSet.addAnimation(createTranslateAnimation(0.0f, 20.0f, duration, startOffset));
        }
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * The rotation holds its end state because fillAfter is true, so a button flipped to -90°
     * stays edge-on until the window is dismissed.
     */
    private static Rotate3dAnimation createRotateAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, int depthZ, long duration, long startOffset) {
        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ);
        rotate3dAnimation.setDuration(duration);
        rotate3dAnimation.setFillAfter(true);
        rotate3dAnimation.setStartOffset(startOffset);
        rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
        return rotate3dAnimation;
    }

    /**
     * Moves only along X; Y stays at 0 at both ends.
     */
    private static TranslateAnimation createTranslateAnimation(float fromX, float toX, long duration, long startOffset) {
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        return translateAnimation;
    }

    public final void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final boolean isShowing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    /**
     * Returns true only when this call opened the menu. A closing call and any exception return
     * false. Each call, open or close, first takes a new screenshot of the activity and passes it
     * with contentView to Blur.blurBitmap.
     */
    public final boolean show(View anchor) {
        try {
            if (this.popupWindow == null) {
                this.contentView = LayoutInflater.from(this.context).inflate(R.layout.shelf_pop_menu_layout, null);
                this.viewHolder = new ViewHolder(this);
                this.viewHolder.container = (RelativeLayout) this.contentView.findViewById(R.id.container_layout);
                this.viewHolder.button1 = (DDImageButton) this.contentView.findViewById(R.id.button_one);
                this.viewHolder.label1 = (TextView) this.contentView.findViewById(R.id.label_one);
                this.viewHolder.button2 = (DDImageButton) this.contentView.findViewById(R.id.button_two);
                this.viewHolder.label2 = (TextView) this.contentView.findViewById(R.id.label_two);
                this.viewHolder.button3 = (DDImageButton) this.contentView.findViewById(R.id.button_three);
                this.viewHolder.label3 = (TextView) this.contentView.findViewById(R.id.label_three);
                this.viewHolder.button4 = (DDImageButton) this.contentView.findViewById(R.id.button_four);
                this.viewHolder.label4 = (TextView) this.contentView.findViewById(R.id.label_four);
                this.viewHolder.button5 = (DDImageButton) this.contentView.findViewById(R.id.button_five);
                this.viewHolder.label5 = (TextView) this.contentView.findViewById(R.id.label_five);
                this.viewHolder.button6 = (DDImageButton) this.contentView.findViewById(R.id.button_six);
                this.viewHolder.label6 = (TextView) this.contentView.findViewById(R.id.label_six);
                this.viewHolder.container.setOnClickListener(this.itemClickListener);
                this.viewHolder.button1.setOnClickListener(this.itemClickListener);
                this.viewHolder.button2.setOnClickListener(this.itemClickListener);
                this.viewHolder.button3.setOnClickListener(this.itemClickListener);
                this.viewHolder.button4.setOnClickListener(this.itemClickListener);
                this.viewHolder.button5.setOnClickListener(this.itemClickListener);
                this.viewHolder.button6.setOnClickListener(this.itemClickListener);
                DRUiUtility.getInstance(this.context);
                // The window is full width (-1 is MATCH_PARENT) and exactly as tall as the
                // activity's decor view at the time of first creation.
                int screenHeight = ((Activity) this.context).getWindow().getDecorView().getHeight();
                LogM.log("DEV", "height=" + screenHeight);
                this.popupWindow = new PopupWindow(this.contentView, -1, screenHeight);
            }
            Bitmap bitmap = ScreenShot.takeScreenShot((Activity) this.context);
            Blur.blurBitmap(this.context, bitmap, this.contentView, 4.0f, 5.0f);
            // Closing path: it runs only when a holder exists and no close is already under way.
            if (this.popupWindow.isShowing()) {
                if (!(this.viewHolder == null || this.animating)) {
                    this.animating = true;
                    // Close order: button and label 1 and 6 start at 0 ms, 2 and 5 at 150 ms, 4 at
                    // 300 ms, and 3 last at 450 ms. Buttons 1 and 2 pivot at (offsetX/2, offsetY),
                    // button 3 at (offsetX, offsetY/2) with depth 1, and 4–6 at (offsetX/2, 0).
                    this.viewHolder.button1.startAnimation(createRotateAnimation(0.0f, -90.0f, ((float) this.offsetX) / 2.0f, (float) this.offsetY, 0, this.animationDuration, 0));
                    this.viewHolder.label1.startAnimation(createFadeSlideAnimation(false, this.animationDuration, 0));
                    this.viewHolder.button2.startAnimation(createRotateAnimation(0.0f, -90.0f, ((float) this.offsetX) / 2.0f, (float) this.offsetY, 0, this.animationDuration, this.animationDuration));
                    this.viewHolder.label2.startAnimation(createFadeSlideAnimation(false, this.animationDuration, this.animationDuration));
                    this.viewHolder.button3.startAnimation(createRotateAnimation(0.0f, -90.0f, (float) this.offsetX, ((float) this.offsetY) / 2.0f, 1, this.animationDuration, this.animationDuration * 3));
                    AnimationSet animationSet = createFadeSlideAnimation(false, this.animationDuration, this.animationDuration * 3);
                    this.viewHolder.label3.startAnimation(animationSet);
                    // Dismissal is delayed by label3's set duration plus 1000 ms, so it follows
                    // the latest-starting animation, which begins at 450 ms. The task clears
                    // animating first, so a close whose window is already gone still unlocks the
                    // menu.
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            ShelfPopMenu.this.animating = false;
                            if (ShelfPopMenu.this.popupWindow != null) {
                                ShelfPopMenu.this.popupWindow.dismiss();
                                // Nulling the window and holder makes the next show inflate a
                                // fresh layout and listeners.
                                ShelfPopMenu.this.popupWindow = null;
                                ShelfPopMenu.this.viewHolder = null;
                                if (ShelfPopMenu.this.dismissListener != null) {
                                    ShelfPopMenu.this.dismissListener.onDismiss();
                                }
                            }
                        }
                    }, animationSet.getDuration() + 1000);
                    float f = ((float) this.offsetX) / 2.0f;
                    float f2 = 0.0f;
                    this.viewHolder.button4.startAnimation(createRotateAnimation(0.0f, -90.0f, f, 0.0f, 0, this.animationDuration, this.animationDuration * 2));
                    this.viewHolder.label4.startAnimation(createFadeSlideAnimation(false, this.animationDuration, this.animationDuration * 2));
                    this.viewHolder.button5.startAnimation(createRotateAnimation(0.0f, -90.0f, f, f2, 0, this.animationDuration, this.animationDuration));
                    this.viewHolder.label5.startAnimation(createFadeSlideAnimation(false, this.animationDuration, this.animationDuration));
                    this.viewHolder.button6.startAnimation(createRotateAnimation(0.0f, -90.0f, f, f2, 0, this.animationDuration, 0));
                    this.viewHolder.label6.startAnimation(createFadeSlideAnimation(false, this.animationDuration, 0));
                }
                // The window stays up here; the posted task performs the actual dismissal.
                return false;
            }
            // Opening path: the window drops from the anchor, then items flip in one after
            // another.
            this.popupWindow.showAsDropDown(anchor);
            if (this.viewHolder != null) {
                // Open order is strictly sequential in 150 ms steps: button 1 at 0 ms, then
                // buttons 2 to 6 at 150, 300, 450, 600 and 750 ms. Button 1 pivots at (offsetX,
                // offsetY/2) with depth 1, and the others at (offsetX/2, 0).
                this.viewHolder.button1.startAnimation(createRotateAnimation(-90.0f, 0.0f, (float) this.offsetX, ((float) this.offsetY) / 2.0f, 1, this.animationDuration, 0));
                this.viewHolder.label1.startAnimation(createFadeSlideAnimation(true, this.animationDuration, 0));
                float f2 = ((float) this.offsetX) / 2.0f;
                this.viewHolder.button2.startAnimation(createRotateAnimation(-90.0f, 0.0f, f2, 0.0f, 0, this.animationDuration, this.animationDuration));
                this.viewHolder.label2.startAnimation(createFadeSlideAnimation(true, this.animationDuration, this.animationDuration));
                this.viewHolder.button3.startAnimation(createRotateAnimation(-90.0f, 0.0f, f2, 0.0f, 0, this.animationDuration, this.animationDuration * 2));
                this.viewHolder.label3.startAnimation(createFadeSlideAnimation(true, this.animationDuration, this.animationDuration * 2));
                this.viewHolder.button4.startAnimation(createRotateAnimation(-90.0f, 0.0f, f2, 0.0f, 0, this.animationDuration, this.animationDuration * 3));
                this.viewHolder.label4.startAnimation(createFadeSlideAnimation(true, this.animationDuration, this.animationDuration * 3));
                this.viewHolder.button5.startAnimation(createRotateAnimation(-90.0f, 0.0f, f2, 0.0f, 0, this.animationDuration, this.animationDuration * 4));
                AnimationSet animationSet2 = createFadeSlideAnimation(true, this.animationDuration, this.animationDuration * 4);
                // At 900 ms (6 × 150), once button 6 has started, label6's text and button6's icon
                // are set from the current sort order and label6 is made visible (0 is VISIBLE).
                // The null checks skip this if the menu was closed in the meantime.
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!(ShelfPopMenu.this.viewHolder == null || ShelfPopMenu.this.viewHolder.label6 == null || ShelfPopMenu.this.viewHolder.button6 == null)) {
                            // When the shelf is not ordered by time, the item offers the time
                            // ordering, and the other way round.
                            if (!ShelfUtil.getInstance(ShelfPopMenu.this.context).isOrderByTime()) {
                                ShelfPopMenu.this.viewHolder.label6.setText(R.string.shelf_group_activity_rank);
                                ShelfPopMenu.this.viewHolder.button6.setImageResource(R.drawable.toolbar_icon_order_time);
                            } else {
                                ShelfPopMenu.this.viewHolder.label6.setText(R.string.shelf_group_activity_time);
                                ShelfPopMenu.this.viewHolder.button6.setImageResource(R.drawable.toolbar_icon_order);
                            }
                            ShelfPopMenu.this.viewHolder.label6.setVisibility(0);
                        }
                    }
                }, this.animationDuration * 6);
                this.viewHolder.label5.startAnimation(animationSet2);
                // Button 6 gets fade, slide and flip in one set, all starting at 750 ms, and its
                // label is not animated here.
                AnimationSet button6Animation = createFadeSlideAnimation(true, this.animationDuration, this.animationDuration * 5);
                button6Animation.addAnimation(createRotateAnimation(-90.0f, 0.0f, f2, 0.0f, 0, this.animationDuration, this.animationDuration * 5));
                this.viewHolder.button6.startAnimation(button6Animation);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Holds the menu only weakly, so a queued message does not keep a discarded menu alive, and it
     * ignores messages once the menu is collected.
     */
    static class MyHandler extends Handler {
        private final WeakReference<ShelfPopMenu> menuRef;

        MyHandler(ShelfPopMenu popMenu) {
            this.menuRef = new WeakReference(popMenu);
        }

        public void handleMessage(Message msg) {
            ShelfPopMenu popMenu = this.menuRef.get();
            if (popMenu != null) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 1:
                            // Message 1 carries a Bitmap that becomes contentView's background. It
                            // is skipped if either the view or the bitmap is null.
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if (!(popMenu.contentView == null || bitmap == null)) {
                                popMenu.contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Caches the menu's container and six button/label pairs. It is filled in show and discarded
     * on dismissal.
     */
    static class ViewHolder {
        final ShelfPopMenu owner;
        RelativeLayout container;
        DDImageButton button1;
        DDImageButton button2;
        DDImageButton button3;
        DDImageButton button4;
        DDImageButton button5;
        DDImageButton button6;
        TextView label1;
        TextView label2;
        TextView label3;
        TextView label4;
        TextView label5;
        TextView label6;

        ViewHolder(ShelfPopMenu shelfPopMenu) {
            this.owner = shelfPopMenu;
        }
    }
}
