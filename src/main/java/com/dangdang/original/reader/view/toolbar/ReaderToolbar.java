/*
 * Builds and switches the popup windows laid over the reading view: a top bar, a bottom bar, a
 * detail-settings panel, a chapter preview panel and a font hint. The constructor inflates each
 * panel once and wraps it in its own PopupWindow. After that, toggleToolbars moves the int state
 * field through a small cycle, showing or dismissing windows and adding or clearing the parent
 * activity's force-not-fullscreen flag. The bottom bar and the detail-settings panel call back
 * through the shared toolbarListener, so their buttons drive the same state machine. setListeners
 * hands the caller's listeners to each panel, and onChaptersLoaded unlocks chapter selection and
 * sizes the preview.
 */
package com.dangdang.original.reader.view.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dangdang.original.R;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.view.FontDownloadDialog;
import com.dangdang.original.reader.view.barrage.BarrageWindow;
import com.dangdang.original.reader.view.toolbar.TopToolbar.OnBookFollowListener;
import com.dangdang.original.reader.view.toolbar.TopToolbar.OnBookMarkListener;
import com.dangdang.zframework.utils.DRUiUtility;

import java.util.List;

public class ReaderToolbar {
	
	/**
	 * 定义Toolbar的显示状态
	 */
	private final static int STATE_ON_REMOVED 			= 1;
	/**
	 * The toggle cycle is REMOVED to TOP_BOTTOM and back to REMOVED. Once onShowDetailSettings
	 * sets DETAIL_SETTING, the next toggle shows the settings panel and moves to DIR_PREVIEW, and
	 * the toggle after that hides it and returns to REMOVED.
	 */
	private final static int STATE_ON_TOP_BOTTOM_TOOLBAR 	= 2;
	private final static int STATE_ON_DETAIL_SETTING 	= 3;
	private final static int STATE_ON_DIR_PREVIEW 		= 4;
	
	/**
	 * 视图的上下文对象
	 */
	Context context = null;
	
	/**
	 * 视图对象的容器对象
	 */
	View anchorView = null;
	
	/**
	 * 要展示信息的Book对象
	 */
	BaseReadBook book = null;
	
	/**
	 * 顶部的工具条视图对象
	 */
	private TopToolbar topToolbar = null;
	
	/**
	 * 装载顶部工具条的Window
	 */
	PopupWindow topWindow = null;
	
	/**
	 * 顶部工具条的偏移量(适应各种不同的分辨率)
	 */
	private int topOffset = 0;
	
	/**
	 * 底部的工具条视图对象
	 */
	private BottomToolbar bottomToolbar = null;

	/**
	 * 装载底部的工具条的Window 
	 */
	private PopupWindow bottomWindow = null;
	
	/**
	 * 底部的工具条的偏移量(适应各种不同的分辨率)
	 */
	int bottomOffset = 0;
	
	/**
	 * 字体设置view
	 */
	private DetailSettingToolbar detailSettingToolbar = null;
	
	/**
	 * 字体设置的窗口
	 */
	private PopupWindow detailSettingWindow = null;
	
	/**
	 * 显示目录的窗口
	 */
	PopupWindow dirPreviewWindow = null;
	
	/**
	 * 章节列表对象
	 */
	DirPreviewToolbar dirPreviewToolbar = null;
	
	/**
	 * 标识该window是否显示的标志位
	 */
	private boolean shown = false;
	
	/**
	 * 记录当前的状态
	 */
	int state = STATE_ON_REMOVED;
	
	/**
	 * 外部设置的点击事件监听器
	 */
	View.OnClickListener clickListener = null;
	
	/**
	 * 章节列表是否已加载
	 */
	boolean chapterListReady = true;
	
	/**
	 * 设置字体的提示的窗口
	 */
	private FontHint fontHint = null;
	
	/**
	 * 字体提示所对应的PopupWindow
	 */
	PopupWindow fontHintWindow = null;
	
	/**
	 * 字体包的下载Dialog对象
	 */
	FontDownloadDialog fontDownloadDialog = null;
	
	/**
	 * 提供的外部的构造函数
	 * @param context
	 * @param anchorView
	 * @param book
	 */
	public ReaderToolbar(Context context, View anchorView, BaseReadBook book) {
		this.context = context;
		this.anchorView = anchorView;
		this.book = book;
		// Starts false even though the field initializer says true, so onChapterSelected ignores
		// taps until onChaptersLoaded runs.
		this.chapterListReady = false;
		// On phones the top window is pushed down by the status bar height so it sits below the
		// status bar; on tablets the offset is 0.
		this.topOffset = !DRUiUtility.getInstance(this.context).isTablet() ? 
				DRUiUtility.getInstance(this.context).getStatusBarHeight() : 0;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		Resources res = this.context.getResources();
		
		// Inflated with a null parent because the view becomes the content of its own PopupWindow
		// rather than part of the activity layout.
		topToolbar = (TopToolbar) inflater.inflate(R.layout.reader_toolbar_top, null);
		topWindow = new PopupWindow(topToolbar, 
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		topWindow.setAnimationStyle(R.style.PopupAnimation);
		topWindow.setHeight(res.getDimensionPixelSize(R.dimen.toolbar_height));
		
		bottomToolbar = (BottomToolbar) inflater.inflate(R.layout.reader_toolbar_bottom, null);
		// Only the bottom bar gets toolbarListener here; the detail-settings panel receives it in
		// setListeners.
		bottomToolbar.setToolbarListener(toolbarListener);
		bottomWindow = new PopupWindow(bottomToolbar, 
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		bottomWindow.setAnimationStyle(R.style.PopupAnimation);
		// The bottom bar height is kept in bottomOffset and reused as the y offset of the font
		// hint and the chapter preview, so both appear just above the bottom bar.
		bottomOffset = res.getDimensionPixelSize(R.dimen.reader_toolbar_bottom_height);
		bottomWindow.setHeight(bottomOffset);
		
		// 创建字体设置的PopupWindow
		detailSettingToolbar = (DetailSettingToolbar) inflater.inflate(R.layout.reader_toolbar_detail_setting, null);
		detailSettingWindow = new PopupWindow(detailSettingToolbar, 
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		detailSettingWindow.setAnimationStyle(R.style.PopupAnimation);
		detailSettingWindow.setHeight(res.getDimensionPixelSize(R.dimen.detail_setting_toolbar_height));
		
		dirPreviewToolbar = (DirPreviewToolbar) inflater.inflate(R.layout.reader_toolbar_dir_preview_toolbar, null);
		dirPreviewWindow = new PopupWindow(dirPreviewToolbar, 
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// No height is set here; onChaptersLoaded picks one once the chapter list is known.
		dirPreviewWindow.setAnimationStyle(R.style.PopupAnimation);
		
		// 实例化字体 
		fontHint = (FontHint) inflater.inflate(R.layout.reader_toolbar_font_hint, null);
		fontHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the hint closes it and records that it was seen, so isShowFontHint can
				// stop offering it. It then opens a new download dialog wired to the click
				// listener taken from setListeners.
				fontHintWindow.dismiss();
				// 点击后便不再显示提示
				ReadConfig.getInstance().setFontHintShown();
				// 显示字体下载框
				fontDownloadDialog = new FontDownloadDialog(ReaderToolbar.this.context);
				fontDownloadDialog.setClickListener(clickListener);
				fontDownloadDialog.show();
			}
		});
		
		fontHintWindow = new PopupWindow(fontHint, 
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fontHintWindow.setAnimationStyle(R.style.PopupAnimation);
		
		// 设置默认的状态
		state = STATE_ON_REMOVED;
	}

	/**
	 * Top与Bottom工具条显示
	 */
	public void toggleToolbars() {
		// 清除工具条当前可能处于的动画效果
		topToolbar.clearAnimation();
		bottomToolbar.clearAnimation();
		detailSettingToolbar.clearAnimation();
		// Each branch changes which windows are visible and sets the next state; shown tracks
		// whether any toolbar window is up.
		switch (this.state) {
		// Requires context to be an Activity with a parent activity, since the flag goes on the
		// parent's window. From hidden, this branch shows the top bar at topOffset, the bottom bar
		// at the bottom, and the font hint above the bottom bar when configured.
		case STATE_ON_REMOVED:
			((Activity)context).getParent().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			topWindow.showAtLocation(anchorView, 
					Gravity.TOP, 
					0, 
					topOffset);
			bottomWindow.showAtLocation(anchorView, 
					Gravity.BOTTOM, 
					0, 
					0);
			// 判断是否需要显示字体悬浮窗
			if(ReadConfig.getInstance().isShowFontHint()) {
				fontHintWindow.showAtLocation(anchorView, 
						Gravity.BOTTOM, 
						0, 
						this.bottomOffset);
			}
			this.shown = true;
			this.state = STATE_ON_TOP_BOTTOM_TOOLBAR;
			break;
		case STATE_ON_TOP_BOTTOM_TOOLBAR:
			// Fullscreen is restored only when BarrageWindow reports nothing showing; otherwise
			// the force-not-fullscreen flag stays on.
			if(!BarrageWindow.getInstance().isAnyShowing()) {
				((Activity) context).getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			this.topWindow.dismiss();
			this.bottomWindow.dismiss();
			this.fontHintWindow.dismiss();
			this.shown = false;
			this.state = STATE_ON_REMOVED;
			break;
		// Reached only after onShowDetailSettings sets this state. The top and bottom bars and the
		// hint are swapped for the settings panel, and shown stays true.
		case STATE_ON_DETAIL_SETTING:
			this.topWindow.dismiss();
			this.bottomWindow.dismiss();
			this.fontHintWindow.dismiss();
			this.shown = true;
			this.detailSettingWindow.showAtLocation(anchorView, 
					Gravity.BOTTOM, 
					0, 
					0);
			// While the settings panel is up, the state reads STATE_ON_DIR_PREVIEW, so the next
			// toggle takes the branch that dismisses it.
			this.state = STATE_ON_DIR_PREVIEW;
			break;
		case STATE_ON_DIR_PREVIEW:
			((Activity) context).getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.detailSettingWindow.dismiss();
			this.shown = false;
			this.state = STATE_ON_REMOVED;
		default:
			break;
		}
	}
	
	/**
	 * progress goes to the bottom bar, and actualProgress is also passed as the current index of
	 * the preview list.
	 */
	public void updateProgress(int progress, int actualProgress) {
		this.bottomToolbar.updateProgress(progress, actualProgress);
		this.dirPreviewToolbar.setCurrentIndex(actualProgress);
	}
	
	/**
	 * clickListener is shared by the top bar, the bottom bar and the font download dialog. The
	 * settings, mode and seek-bar listeners go only to the detail-settings panel, which also gets
	 * toolbarListener so it can drive toggleToolbars.
	 */
	public void setListeners(View.OnClickListener clickListener, View.OnClickListener settingClickListener, 
			View.OnClickListener modeClickListener, SeekBar.OnSeekBarChangeListener seekBarListener, 
			onProgressBarChangeListener progressChangeListener, OnBookMarkListener bookMarkListener, 
			OnBookFollowListener bookFollowListener) {
		this.topToolbar.setClickListener(clickListener);
		this.topToolbar.setBookMarkListener(bookMarkListener);
		this.topToolbar.setBookFollowListener(bookFollowListener);
		this.bottomToolbar.setClickListener(clickListener);
		this.bottomToolbar.setProgressChangeListener(progressChangeListener);
		this.detailSettingToolbar.setClickListener(settingClickListener);
		this.detailSettingToolbar.setSeekBarListener(seekBarListener);
		this.detailSettingToolbar.setModeClickListener(modeClickListener);
		this.detailSettingToolbar.setToolbarListener(toolbarListener);
		this.clickListener = clickListener;
	}
	
	public boolean isToolbarShowing() {
		return this.shown;
	}
	
	/**
	 * onToolbarListener
	 */
	private ToolbarListener toolbarListener = new ToolbarListener() {
		@Override
		public void onToggleToolbar() {
			toggleToolbars();
		}
		
		@Override
		public void onShowDetailSettings() {
			// Setting the state before toggling routes the toggle into the STATE_ON_DETAIL_SETTING
			// branch.
			state = STATE_ON_DETAIL_SETTING;
			toggleToolbars();
		}
		
		@Override
		public void onHideDirPreview() {
			dirPreviewWindow.dismiss();
		}

		@Override
		public void onChapterSelected(int index) {
			// Ignored until onChaptersLoaded. After that it scrolls the preview list to the chosen
			// chapter, shows it above the bottom bar, hides the top bar and clears the
			// fullscreen-forcing flag.
			if(chapterListReady) {
				BaseChapter chapter = book.getChapterByIndex(index);
				dirPreviewToolbar.scrollToChapter(chapter);
				dirPreviewWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, bottomOffset);
				topWindow.dismiss();
				((Activity) context).getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}
		
		@Override
		public void onChapterPreview(int index) {
			// Does not check chapterListReady; it only updates the preview content for the given
			// index.
			BaseChapter chapter = book.getChapterByIndex(index);
			dirPreviewToolbar.showChapter(chapter, index);
		}
	};
	
	/**
	 * Marks the chapters ready and reveals the bottom progress bar. The preview gets the normal
	 * height when there is at least one chapter, and the no-catalog height for a null or empty
	 * list, which is still passed to setChapters.
	 */
	public void onChaptersLoaded() {
		chapterListReady = true;
		bottomToolbar.showProgressBar();
		List<? extends BaseChapter> chapters = book.getChapters();
		if(chapters != null && chapters.size() > 0) {
			dirPreviewWindow.setHeight(context.getResources().getDimensionPixelSize(R.dimen.dir_preview_toolbar_height));
		} else {
			dirPreviewWindow.setHeight(context.getResources().getDimensionPixelSize(R.dimen.dir_preview_no_catalog_toolbar_height));
		}
		dirPreviewToolbar.setChapters(chapters);
	}
	
	/**
	 * Drops only the context, book and anchor references and leaves the windows as they are.
	 * toggleToolbars and the listener callbacks dereference these fields, so they must not run
	 * after this.
	 */
	public void release() {
		context = null;
		book = null;
		anchorView = null;
	}
	
	/**
	 * Toolbar与阅读窗口的接口对象
	 */
	public interface ToolbarListener {
		/**
		 * onToggleToolbar and onShowDetailSettings drive the state machine; the chapter callbacks
		 * take an index that is resolved through book.getChapterByIndex.
		 */
		public void onToggleToolbar();
		public void onShowDetailSettings();
		public void onChapterSelected(int index);
		public void onChapterPreview(int index);
		public void onHideDirPreview();
	}
	
	/**
	 * bottomToolbar与阅读窗口的交互回调接口
	 */
	public interface onProgressBarChangeListener {
		public void onProgressChanged(int progress);
	}
}
