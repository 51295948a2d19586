/*
 * Process-wide holder for the text-selection floating menu and the note window of the reader. init
 * creates both windows against an anchor view and caches the screen density. showFloatingWindow
 * then works out where the menu goes relative to the selected lines. Operation listeners pass
 * straight through to the windows; release detaches them and drops the windows, so init must run
 * again before any show call.
 */
package com.dangdang.original.reader.view.window;

import android.content.Context;
import android.view.View;

import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.view.window.FloatingWindow.IFloatingOperation;
import com.dangdang.original.reader.view.window.NoteWindow.INoteWindowOperation;
import com.dangdang.zframework.utils.DRUiUtility;

public class DDWindowManager {
	
	private static DDWindowManager instance = null;
	
	private Context context = null;
	
	private View anchorView = null;
	
	private float scale = 1.0f;
	
	private FloatingWindow floatingWindow = null;
	
	private NoteWindow noteWindow = null;
	
	private IFloatingOperation floatingOperation = null;
	
	private INoteWindowOperation noteOperation = null;
	
	/**
	 * Created lazily on first call, with no locking.
	 */
	public static DDWindowManager getInstance() {
		if(instance == null) {
			instance = new DDWindowManager();
		}
		return instance;
	}
	
	private DDWindowManager() {
		
	}
	
	/**
	 * 初始化对应的资源
	 * @param context 视图的上下文环境
	 * @param anchorView 锚定的视图对象
	 */
	public void init(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		// Density converts the dp sizes in showFloatingWindow to pixels.
		this.scale = DRUiUtility.getInstance(context).getDensity();
		this.floatingWindow = new FloatingWindow(this.context, this.anchorView);
		this.noteWindow = new NoteWindow(this.context, this.anchorView);
	}
	
	public void showFloatingWindow(int selectionStart, int selectionEnd, int top, int bottom, boolean hasBookmark) {
		int height = (int) (60.0f * this.scale); // 悬浮窗口高度
		int margin = (int) (10.0f * this.scale);
		int lineHeight = (int) (20.0f * this.scale);
		ReadConfig readConfig = ReadConfig.getInstance();
		if (!(readConfig.isFullScreen())) {
			margin += DRUiUtility.getStatusBarHeightPx(this.context);
		}
		boolean isBottomWindow = false; // 悬浮窗是否显示在下边
		int screenHeight = readConfig.getScreenHeight();
		int yPosition = screenHeight / 2;
		if ((top - height) > margin) {
			yPosition = top - height - margin;
		} else {
			if ((bottom + height) < (screenHeight - lineHeight)) {
				yPosition = bottom + lineHeight;
			}
			// Both fallbacks count as a bottom window, which FloatingWindow uses to pick an
			// upward-pointing background.
			isBottomWindow = true;
		}
		// The dictionary entry is hidden on every show before the bookmark state and underline are
		// refreshed.
		floatingWindow.hideDictActions();
		floatingWindow.setBookmarkState(hasBookmark);
		floatingWindow.updateUnderline();
		floatingWindow.show(selectionStart, selectionEnd, yPosition, isBottomWindow);
	}
	
	public void showNoteWindow(int start, int end, String note) {
		noteWindow.showNote(start, end, note);
	}
	
	public void setFloatingOperation(IFloatingOperation floatingOperation) {
		this.floatingOperation = floatingOperation;
		this.floatingWindow.setOperation(this.floatingOperation);
	}
	
	public void setNoteOperation(INoteWindowOperation noteOperation) {
		this.noteOperation = noteOperation;
		this.noteWindow.setOperationListener(this.noteOperation);
	}
	
	/**
	 * Only floatingWindow is null-checked, because init always creates both windows together;
	 * context and scale are kept.
	 */
	public void release() {
		if(floatingWindow != null) {
			floatingWindow.setOperation(null);
			noteWindow.setOperationListener(null);
			this.floatingOperation = null;
			this.noteOperation = null;
			this.floatingWindow = null;
			this.noteWindow = null;
			this.anchorView = null;
		}
	}
	
	public boolean isWindowShowing() {
		return (this.floatingWindow != null && this.floatingWindow.isShowing() || 
				(this.noteWindow != null && this.noteWindow.isShowing()));
	}
	
	public void dismiss() {
		if(floatingWindow != null) {
			floatingWindow.hide();
		}
		if(noteWindow != null) {
			noteWindow.dismiss();
		}
	}
	
	
}
