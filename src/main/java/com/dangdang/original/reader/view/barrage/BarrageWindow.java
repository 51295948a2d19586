/*
 * Manages the reader's barrage overlay as a lazily created singleton holding three popups over one
 * anchor view: a content list near the top, a bottom bar with a switch and buttons, and an input
 * panel that takes the bottom bar's place. init must run before anything else; it builds the
 * popups and registers pageListener, whose start and update callbacks drive toggling and loading.
 * Points for the whole chapter are fetched, filtered to the current page's index range, and turned
 * into a barrage fetch. Results are shown only if their key still matches the page. Book, chapter
 * and range are read fresh from DDReadApp on each call.
 */
package com.dangdang.original.reader.view.barrage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.GuideWindow;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.activity.BarragesActivity;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.cache.impl.BarrageCache;
import com.dangdang.original.reader.cache.impl.BarrageIndexCache;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.reader.domain.PageKey;
import com.dangdang.original.reader.manager.BarrageManager;
import com.dangdang.original.reader.view.DDGestureDetector;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.impl.DDReadLayoutParent;
import com.dangdang.original.reader.view.window.DDWindowManager;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/** 弹幕窗口 */
public class BarrageWindow {
    /**
     * Shown at the top of the anchor, shifted down by offsetY. It stays closed when the config
     * manager reports barrages unsupported.
     */
    private PopupWindow contentPopup;
    /**
     * The bottom bar and the input panel replace each other: toggleBarrage hides one and shows the
     * other.
     */
    PopupWindow bottomPopup;
    PopupWindow inputPopup;

    /**
     * Holds the barrage list of the current page key. Its stop, resume and play calls control
     * display.
     */
    BarrageContentView contentView;
    private BarrageBottomView bottomView;
    BarrageInputView inputView;

    private OriginalConfigManager configManager;
    /**
     * Set by init and cleared by release. It is needed to start activities and to record
     * statistics events.
     */
    Context context;
    private BarrageManager barrageManager;
    private Resources resources;
    /**
     * Every popup is placed with showAtLocation against this view, so no show call may come before
     * init.
     */
    View anchorView;
    /**
     * Built on the first getInstance call. release sets it back to null, so the next call creates
     * a fresh window that needs init again.
     */
    private static BarrageWindow instance;
    /**
     * Computed once in init and used only for the content popup's vertical position.
     */
    private int offsetY;
    /**
     * True after toggle opened the windows, false after it closed them. resumeIfPending calls
     * toggle again only when this is true.
     */
    private boolean pendingShow = false;

    /**
     * 弹幕条目点击监听
     */
    private BarrageContentView.OnItemClickListener itemClickListener = new BarrageContentView.OnItemClickListener() {
        @Override
        public void onItemClick(Barrage barrage, int index) {
            startBarragesActivity(barrage, index);
        }
    };
    /**
     * Registered with the page adapter at the end of init. This lets page changes and the reader's
     * barrage action reach this window.
     */
    private IPageAdapter.IBarrageListener pageListener = new IPageAdapter.IBarrageListener() {

        @Override
        public void onBarrageStart() {
            log("onBarrage");
            UmengStatistics.recordEvent(context, "dd_reader_page_barrage");
            if (DDWindowManager.getInstance().isWindowShowing()) {
                DDGestureDetector.IGestureDectetorListener listener = DDReadApp.getInstance().getGestureListener();
                if (listener.hasSelection()) {
                    listener.clearSelection();
                }
                DDWindowManager.getInstance().dismiss();
            }
            cleanupBarrageCache();
            toggle();
            contentView.resume();
        }

        @Override
        public void onBarrageUpdate(BaseChapter c, IndexRange pageRange) {
            if (c != null && pageRange != null) {
                OriginalChapter oc = (OriginalChapter) c;
                log("onPageRangeChange chapter=" + oc.getId() + " " + oc.getTitle() + ",pageRange=" + pageRange);

                BaseReadBook book = DDReadApp.getInstance().getBook();
                BarrageKey key = createBarrageKey(book, oc, pageRange);
                contentView.resetIfKeyChanged(key);
                cleanupBarrageCache();
                loadChapterPoints(oc);
            }
        }
    };
    /**
     * 弹幕点获取结果回调
     */
    private BarrageManager.IBarragePointCallback pointCallback = new BarrageManager.IBarragePointCallback() {

        @Override
        public void onPointsLoaded(BarragePointKey key, List<Integer> points) {
            log("mBarragePointCallback key=" + key + ",points=" + points);
            if (points != null) {
                handleBarragePoints(key, points);
            }
        }
    };
    /**
     * 弹幕列表获取结果回调
     */
    private BarrageManager.IBarrageCallback barrageCallback = new BarrageManager.IBarrageCallback() {

        @Override
        public void onBarragesLoaded(BarrageKey key, List<Barrage> barrages) {
            log("mBarrageCallback ,key=" + key.toString() + ",barrages=" + barrages);
            if (barrages != null) {
                showBarrages(key, barrages);
            }
        }
    };
    /**
     * Shared by the bottom bar and the input view, so it dispatches on the clicked view's id. Send
     * is acted on only while the send view is clickable.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.barrage_input_send:
                    if (v.isClickable()) {
                        sendBarrage();
                    }
                    break;
                case R.id.barrage_input_face:
                    toggleBarrage(false);
                    break;
                case R.id.barrage_bottom_send:
                    toggleBarrage(true);
                    break;
                case R.id.barrage_bottom_settings:
                    // 查看全部弹幕
                    UmengStatistics.recordEvent(context, "dd_reader_all_barrage");
                    startBarragesActivity(null, 0);
                    break;
            }
        }
    };
    /**
     * Posts the delayed input-panel opening in toggleBarrage. It is bound to the looper of the
     * thread that built the singleton.
     */
    private Handler handler = new Handler();
    /**
     * Turning the switch on clears an exhausted page cache, shows the content popup (which also
     * loads points) and resumes. Turning it off stops playback before dismissing.
     */
    private BarrageBottomView.OnBarrageSwitchListener switchListener = new BarrageBottomView.OnBarrageSwitchListener() {

        @Override
        public void onSwitchChanged(boolean isOn) {
            if (isOn) {

                cleanupBarrageCache();
                showContentWindow();
                contentView.resume();
            } else {
                contentView.stop();
                hideContentWindow();
            }
        }
    };
    /**
     * 发送弹幕回调
     */
    private BarrageManager.IAddBarrageCallback addCallback = new BarrageManager.IAddBarrageCallback() {

        @Override
        public void onBarrageAdded(BarrageKey key, Barrage barrage, boolean success) {
            inputView.hidePanel();
            if (success) {
                // On success the new barrage is appended, the content view plays, the input is
                // cleared and the bottom bar returns. On failure the typed text stays for a retry.
                appendBarrage(key, barrage, false);
                contentView.play();

                inputView.setInputText("");
                toggleBarrage(false);

            } else {
                UiUtil.showToast("发送失败");
            }
        }
    };

    /**
     * Detects the soft keyboard closing from the layout growing taller. For example, h=1800 with
     * oldh=1100 means the keyboard went away. Any zero size, as on the first layout pass, is
     * skipped.
     */
    private DDReadLayoutParent.OnSizeChangedListener sizeChangedListener = new DDReadLayoutParent.OnSizeChangedListener() {

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // 键盘监听
            // 键盘收起
            if (w != 0 && h != 0 && oldw != 0 && oldh != 0 && h > oldh) {
                if (!isAnyShowing())
                    return;

                // The bar swaps back only when the input popup is showing.
                if (inputPopup != null && inputPopup.isShowing()) {
                    hideInputWindow();
                    showBottomWindow();
                }
            }
        }
    };

    /**
     * The returned instance has no popups until init is called on it.
     */
    public static BarrageWindow getInstance() {
        if (instance == null) {
            instance = new BarrageWindow();
        }
        return instance;
    }

    /**
     * Drops results that arrive after the reader has moved on. For example, a key for range 0–499
     * is ignored once the current range is 500–999. The BarrageKey equality decides the match.
     */
    private void showBarrages(BarrageKey key, List<Barrage> barrages) {
        configManager.isSupported();

        BaseReadBook book = DDReadApp.getInstance().getBook();
        OriginalChapter oc = getCurrentChapter();
        IndexRange pageRange = getCurrentRange();

        if (book == null || oc == null || pageRange == null) {
            log("showBarrage book=" + book + ",chapter=" + oc + ",range=" + pageRange);
            return;
        }
        BarrageKey currentKey = createBarrageKey(book, oc, pageRange);

        if (!currentKey.equals(key)) {
            log("showBarrage currentKey=" + currentKey + ",key=" + key);
            return;
        }

        contentView.addBarrages(key, barrages);
        contentView.play();
    }

    /**
     * Only the chapter id is checked against the current chapter. The range is then applied point
     * by point, inclusive at both ends. For example, range 200–399 with points [150, 200, 399,
     * 420] keeps [200, 399]. With no points in range nothing happens. Otherwise the footer is
     * updated, and barrages are fetched only while some popup is showing.
     */
    private void handleBarragePoints(BarragePointKey key, List<Integer> points) {
        BaseReadBook book = DDReadApp.getInstance().getBook();
        OriginalChapter oc = getCurrentChapter();
        IndexRange pageRange = getCurrentRange();
        if (book == null || oc == null || pageRange == null) {
            return;
        }
        if (key == null || !oc.getId().equals(key.getChapterId())) {
            return;
        }

        log("getBarrages current range=" + pageRange);
        List<Integer> cachePoints = new ArrayList<Integer>();

        for (Integer i : points) {
            if (i >= pageRange.getStartIndex() && i <= pageRange.getEndIndex()) {
                cachePoints.add(i);
            }
        }
        if (cachePoints.size() == 0)
            return;

        updateFooterBarrage();
        log("current points=" + cachePoints);
        configManager.isSupported();
        if (!isAnyShowing()) {
            log("弹幕关闭或未显示，不加载弹幕数据");
        } else {

            BarrageKey cacheKey = createBarrageKey(book, oc, pageRange);
            // Returns barrages already cached for this key, or null, in which case barrageCallback
            // delivers them later.
            List<Barrage> cacheBarrages = barrageManager.fetchBarrages(cacheKey, cachePoints, null, barrageCallback);
            log("cacheBarrages=" + cacheBarrages);

            if (cacheBarrages != null) {
                showBarrages(cacheKey, cacheBarrages);
            }
        }
    }

    /**
     * Book and chapter are dereferenced without checks, so a book and current chapter must exist.
     * The barrage list and index are added only for a tapped item; a null barrage opens the list
     * without them. The cast requires getBarrages to return an ArrayList.
     */
    private void startBarragesActivity(Barrage b, int index) {
        BaseReadBook book = DDReadApp.getInstance().getBook();
        BaseChapter oc = getCurrentChapter();
        IndexRange pageRange = getCurrentRange();
        Intent intent = new Intent(context, BarragesActivity.class);
        intent.putExtra("intent_key_mediaid", book.getMediaId());
        intent.putExtra("intent_key_chapterid", oc.getId());
        intent.putExtra("intent_key_range", pageRange);
        intent.putExtra("intent_key_mediaid", book.getMediaId());
        intent.putExtra("intent_key_mediaid", book.getMediaId());
        if (b != null) {
            intent.putExtra("intent_key_barrages", (ArrayList<Barrage>) contentView.getBarrages());
            intent.putExtra("intent_key_index", index);
        }
        context.startActivity(intent);
    }

    /**
     * Tags each message with the runtime class's simple name.
     */
    private void log(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }

    /**
     * 创建弹幕缓存key，随着位置变动此key改变
     */
    static BarrageKey createBarrageKey(BaseReadBook book, BaseChapter chapter, IndexRange pageRange) {
        BarrageKey key = new BarrageKey();
        key.setChapterId(chapter.getId());
        key.setMediaId(book.getMediaId());
        key.setStartIndex(pageRange.getStartIndex());
        key.setEndIndex(pageRange.getEndIndex());
        return key;
    }

    /**
     * 当前页弹幕已全部显示时清理其缓存数据
     */
    public static void cleanupBarrageCache() {
        BaseReadBook book = DDReadApp.getInstance().getBook();
        OriginalChapter oc = getCurrentChapter();
        IndexRange pageRange = getCurrentRange();

        if (book == null || oc == null || pageRange == null) {
            return;
        }

        BarrageKey key = createBarrageKey(book, oc, pageRange);

        if (key == null) {
            return;
        }

        int index = BarrageIndexCache.getInstance().getIndex(key);

        if (index <= 0) {
            return;
        }

        List<Barrage> barrages = BarrageCache.getInstance().getBarrages(key);

        if (barrages == null || index < barrages.size()) {
            return;
        }

        BarrageIndexCache.getInstance().removeIndex(key);
        BarrageCache.getInstance().removeBarrages(key);
    }

    /**
     * 更新尾部弹幕显示状态
     */
    private void updateFooterBarrage() {
        OriginalChapter chapter = getCurrentChapter();
        int currentPageIndex = DDReadApp.getInstance().getPageAdapter().getPageCount();
        PageKey pageKey = new PageKey();
        pageKey.setChapter(chapter);
        pageKey.setPageIndexInChapter(currentPageIndex);
        log("updateFooterBarrage pageKey=" + pageKey);
        IPageView footer = (IPageView) DDReadApp.getInstance().getReadLayout().findViewWithTag(pageKey);
        if (footer != null) {
            footer.setInteractive(true);

            if (!isAnyShowing()) {
                GuideWindow.getInstance().showBarrageGuide();
            }
        }
    }

    /** 显示弹幕内容窗口 */
    final void showContentWindow() {
        // With the switch off only the bottom bar shows.
        if (!configManager.isSupported()) {
            return;
        }

        contentPopup.showAtLocation(anchorView, Gravity.TOP, 0, offsetY);
        loadChapterPoints(getCurrentChapter());
    }

    /** 显示底部窗口 */
    final void showBottomWindow() {
        // Fixed at the bottom edge with no offset. PopupWindow.showAtLocation returns without
        // effect when the popup is already showing.
        bottomPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    /** 隐藏弹幕内容窗口 */
    final void hideContentWindow() {
        if (contentPopup != null && contentPopup.isShowing()) {
            contentPopup.dismiss();
        }

        if (contentView != null) {
        }
    }

    /** 隐藏底部窗口 */
    private void hideBottomWindow() {
        if (bottomPopup != null) {
            bottomPopup.dismiss();
        }
    }

    /** 隐藏输入弹幕窗口 */
    final void hideInputWindow() {
        if (inputPopup != null) {
            inputPopup.dismiss();
        }
    }

    /**
     * The cast throws ClassCastException if the adapter's current chapter is another type. A null
     * chapter is returned as null.
     */
    static OriginalChapter getCurrentChapter() {
        OriginalChapter chapter = (OriginalChapter) DDReadApp.getInstance().getPageAdapter().getCurrentChapter();
        return chapter;
    }

    /**
     * May be null, and callers check for it before building keys.
     */
    static IndexRange getCurrentRange() {
        IndexRange range = DDReadApp.getInstance().getPageAdapter().getCurrentRange();
        return range;
    }

    /**
     * offsetY is the status bar height on phones and 0 on tablets, plus 105. For example, a
     * 75-pixel status bar gives 180. The content width is the read width minus 40 times the
     * density; at density 3 and width 1080 it is 960. The input popup is focusable and has a
     * background drawable so it can take keyboard input and be dismissed by outside touches. Each
     * dismissal runs toggleBarrage(false), bringing the bottom bar back. The page listener is
     * registered last, so callbacks arrive only once the views exist.
     */
    public final void init(Context c, View anchorViewParam) {
        context = c;
        anchorView = anchorViewParam;
        barrageManager = BarrageManager.getInstance();
        configManager = OriginalConfigManager.getInstance();
        offsetY = DRUiUtility.getInstance(context).isTablet() ? 0 : DRUiUtility.getInstance(context)
                .getStatusBarHeight();
        offsetY += 3 * 35;
        resources = context.getResources();

        contentView = (BarrageContentView) View.inflate(context, R.layout.barrages_content, null);
        contentView.setOnItemClickListener(itemClickListener);
        contentPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        contentPopup.setAnimationStyle(R.style.popwindow_anim_style);
        contentPopup.setHeight(resources.getDimensionPixelSize(R.dimen.barrage_content_height));
        int padding = (int) (DRUiUtility.getInstance(context).getDensity() * 40.0F);
        int width = ReadConfig.getInstance().getReadWidth() - padding;
        contentPopup.setWidth(width);

        bottomView = (BarrageBottomView) View.inflate(context, R.layout.barrages_bottom, null);
        bottomView.setOnClickListener(clickListener);
        bottomView.setOnBarrageSwitchListener(switchListener);
        bottomPopup = new PopupWindow(bottomView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomPopup.setAnimationStyle(R.style.popwindow_anim_style);

        inputView = (BarrageInputView) View.inflate(context, R.layout.barrages_input, null);
        inputView.setOnClickListener(clickListener);
        inputPopup = new PopupWindow(inputView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        inputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputPopup.setAnimationStyle(R.style.popwindow_anim_style);
        inputPopup.setBackgroundDrawable(new ColorDrawable());
        inputPopup.setFocusable(true);
        inputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                toggleBarrage(false);
            }
        });

        DDReadApp.getInstance().getPageAdapter().setBarrageListener(pageListener);
    }

    /**
     * The footer is refreshed after each append. A true scrollToBottom stops the content view; the
     * send callback passes false.
     */
    public final void appendBarrage(BarrageKey key, Barrage barrage, boolean scrollToBottom) {
        contentView.addBarrage(key, barrage);
        updateFooterBarrage();
        configManager.isSupported();
        if (scrollToBottom)
            contentView.stop();
    }

    /**
     * 获取当前章节的所有弹幕点
     */
    protected final void loadChapterPoints(OriginalChapter chapter) {
        if (chapter == null)
            return;
        BarragePointKey key = new BarragePointKey();
        key.setChapterId(chapter.getId());

        int itemCount = chapter.getPageCount();
        IndexRange range = DDReadApp.getInstance().getBookManager().getIndexRange(chapter, itemCount);

        key.setStartIndex(0);
        key.setEndIndex(range.getEndIndex());
        key.setMediaId(DDReadApp.getInstance().getBook().getMediaId());
        List<Integer> points = barrageManager.getBarragePoints(key, pointCallback);
        if (points != null) {
            log("cachePoints=" + points);
            handleBarragePoints(key, points);
        }
    }

    /**
     * 展开或关闭弹幕输入窗口
     * @param inputOrClose true为展开输入窗口，false为关闭输入窗口
     */
    public final void toggleBarrage(boolean inputOrClose) {
        if (inputOrClose) {
            hideBottomWindow();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showInputWindowNow();

                    UiUtil.showSoftInput(inputView.getInputEditText());
                }
            }, 200);
        } else {
            hideInputWindow();
            showBottomWindow();
            UiUtil.hideSoftInput(inputView.getInputEditText());
        }
    }

    /**
     * Both focus requests are made so the edit text holds focus when the keyboard is shown right
     * after.
     */
    private void showInputWindowNow() {
        inputPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        inputView.getInputEditText().requestFocus();
        inputView.getInputEditText().requestFocusFromTouch();
    }

    /**
     * Does nothing when contentView is null, as before init or after release.
     */
    public final void refreshContentView() {
        if (contentView != null) {
            contentView.updateItemStyles();
        }
    }

    /**
     * 发送弹幕
     */
    protected final void sendBarrage() {
        String text = inputView.getInputText();
        BaseReadBook book = DDReadApp.getInstance().getBook();
        OriginalChapter oc = getCurrentChapter();
        IndexRange pageRange = getCurrentRange();

        if (TextUtils.isEmpty(text)) {
            UiUtil.showToast(R.string.barrage_input_empty);
        } else if (book == null || oc == null || pageRange == null) {
            log("onSend text=" + text + ",book=" + book + ",chapter=" + oc + ",range=" + pageRange);
        } else if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            PersonalUser user = AccountManager.getInstance().getUser();
            Barrage barrage = new Barrage();
            if (inputView.isAnonymous()) {
                barrage.setIsAnonymous("1");
            }
            UmengStatistics.recordEvent(context, "dd_reader_send_barrage");
            UiUtil.hideSoftInput(inputView.getInputEditText());
            // Shown while the request is pending; addCallback hides it again.
            inputView.showPanel();
            barrage.setContent(text);
            barrage.setHeadPic(user.getUserImgUrl());
            barrage.setNickName(user.getNickname());
            barrage.setChapterId(oc.getId());
            barrage.setCharacterStartIndex(pageRange.getStartIndex());
            barrage.setCharacterEndIndex(pageRange.getEndIndex());
            barrage.setMediaId(book.getMediaId());
            barrage.setPublishDate(System.currentTimeMillis());

            BarragePointKey pointKey = new BarragePointKey();
            pointKey.setChapterId(oc.getId());
            pointKey.setMediaId(book.getMediaId());
            int itemCount = oc.getPageCount();
            if (DDReadApp.getInstance().getBookManager().isLastChapter(oc)) {
                itemCount--;
            }
            IndexRange range = DDReadApp.getInstance().getBookManager().getIndexRange(oc, itemCount);

            pointKey.setStartIndex(0);
            pointKey.setEndIndex(range.getEndIndex());
            BarrageKey key = createBarrageKey(book, oc, pageRange);
            log("onSend pointKey=" + pointKey + ",key=" + key);
            BarrageManager.getInstance().addBarrage(pointKey, key, barrage, addCallback);
        }
    }

    /**
     * The caller must attach this to the read layout parent; otherwise the keyboard-closing swap
     * never happens.
     */
    public final DDReadLayoutParent.OnSizeChangedListener getSizeChangedListener() {
        return sizeChangedListener;
    }

    /** 弹幕开关操作，隐藏与显示 */
    public final void toggle() {
        if (isAnyShowing()) {
            pendingShow = false;
            hideContentWindow();
            hideBottomWindow();
        } else {
            pendingShow = true;
            showContentWindow();
            showBottomWindow();
            loadChapterPoints(getCurrentChapter());
        }
    }

    /**
     * Unlike toggle, pendingShow is left as it is, so resumeIfPending can reopen the windows
     * later.
     */
    public final void hideAll() {
        hideContentWindow();
        hideBottomWindow();
    }

    /**
     * If some popup is still showing at this point, toggle closes them instead of reopening.
     */
    public final void resumeIfPending() {
        if (pendingShow) {
            toggle();
        }
    }

    /** 任一弹幕窗口显示中 */
    public final boolean isAnyShowing() {
        boolean contentShowing = contentPopup != null && contentPopup.isShowing();
        boolean bottomShowing = bottomPopup != null && bottomPopup.isShowing();
        boolean inputShowing = inputPopup != null && inputPopup.isShowing();
        return contentShowing || bottomShowing || inputShowing;
    }

    /**
     * The dismiss listener is detached first; otherwise hiding the input would run
     * toggleBarrage(false) and reopen the bottom bar during teardown. Clearing instance makes
     * getInstance build a new object.
     */
    public final void release() {
        if (inputPopup != null) {
            inputPopup.setOnDismissListener(null);
        }
        hideContentWindow();
        hideBottomWindow();
        hideInputWindow();

        contentView = null;
        contentPopup = null;
        contentView = null;
        bottomPopup = null;
        inputView = null;
        inputPopup = null;
        context = null;
        instance = null;
    }
}
