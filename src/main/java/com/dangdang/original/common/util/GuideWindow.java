/*
 * Shows one-time full-screen guide overlays in a PopupWindow, each gated by a FirstGuideManager
 * tag that is marked as shown before the popup appears. A single process-wide instance holds one
 * popup, three anchor views and a Context; callers must set the needed anchor, which also sets the
 * Context used to inflate layouts, before calling a show method. Every show method returns early
 * while a popup is visible, so guides never stack. Overlays close on a tap through dismiss, and
 * the read-line guide also closes itself after a delayed handler message.
 */
package com.dangdang.original.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.utils.UiUtil;

public class GuideWindow {

    /**
     * getInstance is unsynchronized, and the no-argument Handler binds to the Looper of the thread
     * that first creates the instance, so first access should come from the main thread.
     */
    private static GuideWindow instance;
    private PopupWindow popupWindow;
    /**
     * An anchor only supplies the window for showAtLocation; the overlay itself is placed at 0,0
     * and fills the screen.
     */
    private View defaultAnchor;
    private View shelfAnchor;
    private View storeAnchor;
    /**
     * Overwritten by whichever anchor setter ran last, and used by every show method for inflation
     * and screen metrics.
     */
    private Context context;
    private FirstGuideManager guideManager = FirstGuideManager.getInstance();

    /**
     * Any message closes the popup; only the read-line guide posts one, with what 0 and a 4000 ms
     * delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };

    private GuideWindow() {
    }

    public static GuideWindow getInstance() {
        if (instance == null) {
            instance = new GuideWindow();
        }
        return instance;
    }

    public final void setDefaultAnchor(Context context, View defaultAnchor) {
        this.defaultAnchor = defaultAnchor;
        this.context = context;
    }

    public final void setShelfAnchor(Context context, View shelfAnchor) {
        this.shelfAnchor = shelfAnchor;
        this.context = context;
    }

    public final void setStoreAnchor(Context context, View storeAnchor) {
        this.storeAnchor = storeAnchor;
        this.context = context;
    }

    public final boolean isShowing() {
        // False before the first popup has been created.
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 显示阅读界面行本功能提示
     *
     * @param touchY 触摸点纵坐标
     */
    public final void showReadLineGuide(int touchY) {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_READ_LINE)) {
            return;
        }
        // The flag is marked before the view is inflated, so a failure later in this method still
        // counts the guide as shown.
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_READ_LINE);
        View view = View.inflate(context, R.layout.popup_read_line_guide, null);
        View imageView = view.findViewById(R.id.iv_anim);
        DRUiUtility uiUtility = DRUiUtility.getInstance(context);
        int screenHeight = uiUtility.getScreenHeight();
        // Centres the image inside one screen half: for a 1920 px screen at density 3 the margin
        // is (960 - 324) / 2 = 318 px.
        int margin = (int) ((screenHeight / 2 - 108 * uiUtility.getDensity()) / 2);
        // A touch in the lower half places the image in the upper half (top margin 318 in that
        // example), otherwise in the lower half (960 + 318 = 1278).
        if (touchY > screenHeight / 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.topMargin = margin;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.topMargin = screenHeight / 2 + margin;
        }
        // dismiss removes this message, so a tap before the four seconds pass cancels the pending
        // close.
        handler.sendEmptyMessageDelayed(0, 4000);
        view.setOnClickListener(onClickListener);
        showAtDefaultAnchor(view);
    }

    /**
     * 显示阅读界面开启畅弹功能提示
     */
    public final void showBarrageGuide() {
        // Goes through showGuideOnce, which shows a single drawable in the generic guide layout.
        showGuideOnce(FirstGuideTag.IS_FIRST_SHOW_BARRAGE, R.drawable.shape_barrage_guide);
    }

    /**
     * 显示阅读界面文字选中效果提示
     */
    public final void showTouchContentGuide() {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_TOUCH_CONTENT)) {
            return;
        }
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_TOUCH_CONTENT);
        View view = View.inflate(context, R.layout.popup_touch_content_guide, null);
        view.setOnClickListener(onClickListener);
        showAtDefaultAnchor(view);
    }

    /**
     * 显示阅读界面笔记选中效果提示
     */
    public final void showTouchLightGuide() {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_TOUCH_LIGHT)) {
            return;
        }
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_TOUCH_LIGHT);
        View view = View.inflate(context, R.layout.popup_touch_light_guide, null);
        view.setOnClickListener(onClickListener);
        showAtDefaultAnchor(view);
    }

    public final void showStoreFindGuide() {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_STORE_FIND)) {
            return;
        }
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_STORE_FIND);
        View view = View.inflate(context, R.layout.popup_store_find_guide, null);
        view.setOnClickListener(onClickListener);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        // The close icon and the whole overlay both dismiss.
        ivClose.setOnClickListener(onClickListener);
        // Anchored on storeAnchor, so setStoreAnchor must have been called first.
        showPopup(view, storeAnchor);
    }

    public final void showShelfFollowGuide() {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_SHELF_FOLLOW)) {
            return;
        }
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_SHELF_FOLLOW);
        View view = View.inflate(context, R.layout.popup_shelf_menu_guide, null);
        view.setOnClickListener(onClickListener);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_shelf_guide);
        int statusHeight = DRUiUtility.getStatusBarHeightPx(context);
        // Places the image 50 dp below the status bar, converted to pixels.
        int offset = statusHeight + UiUtil.dip2px(context, 50);
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = offset;
        imageView.setImageResource(R.drawable.shelf_follow_guide);
        imageView.setOnClickListener(onClickListener);
        showAtShelfAnchor(view);
    }

    public final void showShelfMenuGuide() {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_SHELF_MENU)) {
            return;
        }
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_SHELF_MENU);
        View view = View.inflate(context, R.layout.popup_shelf_menu_guide, null);
        view.setOnClickListener(onClickListener);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_shelf_guide);
        int statusHeight = DRUiUtility.getStatusBarHeightPx(context);
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = statusHeight + 10;
        imageView.setImageResource(R.drawable.shelf_menu_guide);
        imageView.setOnClickListener(onClickListener);
        showAtShelfAnchor(view);
    }

    public final void showReadSettingGuide() {
        showGuideOnce(FirstGuideTag.IS_FIRST_READ_SETTING, R.drawable.shape_reaback_button);
    }

    /**
     * 显示阅读界面提示
     */
    public final void showReadBookGuide() {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(FirstGuideTag.IS_FIRST_READ_BOOK)) {
            return;
        }
        guideManager.markGuideShown(FirstGuideTag.IS_FIRST_READ_BOOK);
        View view = View.inflate(context, R.layout.popup_read_book_guide, null);
        ((ImageView) view.findViewById(R.id.iv_read_book_guide)).setOnClickListener(onClickListener);
        showAtDefaultAnchor(view);
    }

    public final void dismiss() {
        // Clears a pending auto-close so it cannot close a later popup.
        handler.removeMessages(0);
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            // Exceptions from dismissing are logged rather than thrown.
            LogM.error(e.toString());
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };


    private void showAtDefaultAnchor(View contentView) {
        showPopup(contentView, defaultAnchor);
    }

    private void showAtShelfAnchor(View contentView) {
        showPopup(contentView, shelfAnchor);
    }

    private void showPopup(View contentView, View anchor) {
        // Closes any visible popup first, even though the show methods already return when one is
        // showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        try {
            // A fresh PopupWindow is built per guide and replaces the field, so dismiss and
            // isShowing target the latest one.
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.FadeInOutAnimStyle);
            // Needs an anchor attached to a window; a null or detached anchor throws, which is
            // caught and printed while the guide flag stays marked.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示一次图片遮罩引导蒙板
     *
     * @param tag   判断图片是否已提示标识
     * @param resId 显示的图片id
     */
    private void showGuideOnce(FirstGuideTag tag, int resId) {
        if (isShowing()) {
            return;
        }
        if (!guideManager.isFirstTime(tag)) {
            return;
        }
        guideManager.markGuideShown(tag);
        View view = View.inflate(context, R.layout.popup_guide, null);
        view.setOnClickListener(onClickListener);
        ((ImageView) view.findViewById(R.id.iv_guide)).setImageResource(resId);
        showAtDefaultAnchor(view);
    }
}
