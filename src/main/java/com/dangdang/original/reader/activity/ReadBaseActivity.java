package com.dangdang.original.reader.activity;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.domain.OriginalShareData;
import com.dangdang.original.common.util.ShareUtil;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.view.impl.ReaderScrollView;

/**
 * 阅读相关页面的Activity基类
 */
public abstract class ReadBaseActivity extends OriginalBaseActivity {

	/**
	 * Request code of the screens opened by launchActivity.
	 */
	private static final int REQUEST_CODE_LAUNCH = 1;

	private final FontManager fontManager = new FontManager();

	/**
	 * Opens a reader screen for a result; it comes back to onActivityResult under request
	 * code 1.
	 */
	public final void launchActivity(Class<?> cls) {
		startActivityForResult(new Intent(this, cls), REQUEST_CODE_LAUNCH);
	}

	public final FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * A reader screen hosted in ReadMainActivity shows in its parent's window, so the flag goes
	 * there.
	 */
	public void setFullScreen(boolean hide) {
		Window window = getParent() != null ? getParent().getWindow() : getWindow();
		if (hide) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Shares the open book (share type 0) through the share dialog.
	 */
	protected final void shareBook() {
		BaseReadBook book = DDReadApp.getInstance().getBook();
		OriginalShareData data = new OriginalShareData();
		data.setSaleId(book.getSaleId());
		data.setMediaId(book.getMediaId());
		data.setBookName(book.getTitle());
		data.setAuthor(book.getAuthorPenname());
		data.setDesc(book.getDescs());
		data.setPicUrl(book.getCoverPic());
		data.setWxType(2);
		ShareUtil.showShareDialog(this, data, null);
	}

	public void onScrollStart(ReaderScrollView.ScrollEvent evt) {
	}

	public void onScrollComplete(ReaderScrollView.ScrollEvent evt) {
	}

	/**
	 * Applies the fonts now set in ReadConfig to the open book: the reader restarts on this
	 * broadcast.
	 */
	public final class FontManager {

		public void refresh() {
			sendBroadcast(new Intent("android.original.dang.action.change.font"));
		}
	}
}
