/*
 * Top bar of the reader, a RelativeLayout whose child buttons are found after inflation and all
 * routed to one click handler. Each time the bar is attached to a window, it reads the current
 * page, book and mark manager from the DDReadApp singleton. It uses them to set the bookmark
 * button's selected state and to hide or show the follow, note, search and download buttons.
 * Follow and bookmark clicks flip the button's selected state and call the matching listener;
 * every click is then passed on to the outer click listener set by ReaderToolbar.
 */
package com.dangdang.original.reader.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.cloud.MarkNoteManager;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.OriginalBook;
import com.dangdang.zframework.view.DDImageView;

public class TopToolbar extends RelativeLayout {
	
    private DDImageView backView;
    
    private DDImageView followView;
    
    private DDImageView downloadView;
    
    private DDImageView markView;
    
    private DDImageView searchView;
    
    private DDImageView noteView;
    
    private TextView titleView;
    
    private View spaceView;
    
    /**
     * 添加书签的回调接口
     */
    OnBookMarkListener bookMarkListener = null;
    
    /**
     * 添加书籍关注回调接口
     */
    OnBookFollowListener bookFollowListener = null;
    
    /**
     * 外部设置的点击事件监听器
     */
    View.OnClickListener clickListener = null;
    
	public TopToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TopToolbar(Context context) {
		super(context);
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setBookFollowListener(OnBookFollowListener bookFollowListener) {
		this.bookFollowListener = bookFollowListener;
	}
	
	public void setBookMarkListener(OnBookMarkListener bookMarkListener) {
		this.bookMarkListener = bookMarkListener;
	}
	
	// 设置原创书籍的书签是否存在
	@Override
	protected void onAttachedToWindow() {
		// Runs each time ReaderToolbar shows the top popup, so button state is refreshed on every
		// show rather than once.
		super.onAttachedToWindow();
		DDReadApp readApp = DDReadApp.getInstance();
		IPageAdapter pageAdapter = readApp.getPageAdapter();
		// With no page adapter nothing is refreshed, and the buttons keep whatever state they had.
		if(pageAdapter != null) {
			BaseChapter currentChapter = pageAdapter.getCurrentChapter();
			BaseReadBook book = readApp.getBook();
			MarkNoteManager markNoteManager = readApp.getMarkNoteManager();
			IndexRange currentRange = pageAdapter.getCurrentRange();
			boolean isBookMarked = false;
			// A null range leaves the mark unselected; otherwise the current chapter must be
			// non-null, since its index is checked against the range's start and end.
			if(currentRange != null) {
				isBookMarked = markNoteManager.hasMarks(currentChapter.getIndex(),
						currentRange.getStartIndex(), 
						currentRange.getEndIndex());
			}
			markView.setSelected(isBookMarked);
			
			// The search button is always hidden, though it is still wired to the click handler.
			searchView.setVisibility(View.INVISIBLE);
			
			// 设置书籍关注按钮(只有原创书籍才能够设置)
			if(book != null && book instanceof OriginalBook) {
				boolean isFollow = ((OriginalBook) book).isFollow();
				followView.setSelected(isFollow);
			} else {
				followView.setVisibility(View.INVISIBLE);
				noteView.setVisibility(View.INVISIBLE);
			}
			
			// 设置图书的下载按钮
			downloadView.setVisibility(View.VISIBLE);
			// Download is first made visible to undo an earlier GONE, then hidden again for a null
			// book or BOOKTYPE_DD_TXT.
			if(book == null || book.getBookType() == BaseReadBook.BOOKTYPE_DD_TXT) {
				downloadView.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups run once after inflation and before any attach, so onAttachedToWindow can
		// rely on the fields.
		backView = (DDImageView) findViewById(R.id.reader_toolbar_top_back);
		followView = (DDImageView) findViewById(R.id.reader_toolbar_top_follow);
		downloadView = (DDImageView) findViewById(R.id.reader_toolbar_download);
		markView = (DDImageView) findViewById(R.id.reader_toolbar_top_mark);
		titleView = (TextView) findViewById(R.id.reader_toolbar_top_title);
		spaceView = findViewById(R.id.reader_toolbar_space);
		searchView = (DDImageView) findViewById(R.id.reader_toolbar_top_search);
		noteView = (DDImageView) findViewById(R.id.reader_toolbar_top_note);
		
		// 设置监听器
		backView.setOnClickListener(itemClickListener);
		followView.setOnClickListener(itemClickListener);
		downloadView.setOnClickListener(itemClickListener);
		markView.setOnClickListener(itemClickListener);
		titleView.setOnClickListener(itemClickListener);
		spaceView.setOnClickListener(itemClickListener);
		searchView.setOnClickListener(itemClickListener);
		noteView.setOnClickListener(itemClickListener);
	}

	/**
	 * 点击事件
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reader_toolbar_top_follow:
				// The selected state doubles as the follow flag. For example, clicking a selected
				// button calls onUnfollow and then leaves it unselected.
				boolean isFollow = v.isSelected();
				if(isFollow) {
					bookFollowListener.onUnfollow();
				} else {
					bookFollowListener.onFollow();
				}
				// 改变选择状态
				v.setSelected(!isFollow);
				break;
			case R.id.reader_toolbar_top_mark:
				// Same scheme as follow: selected means marked, so a click on a selected button
				// unmarks it and clears the selection.
				boolean bookMarked = v.isSelected();
				if(bookMarked) {
					bookMarkListener.onBookUnmarked();
				} else {
					bookMarkListener.onBookMarked();
				}
				// 改变选择状态
				v.setSelected(!bookMarked);
				break;
			default:
				break;
			}
			// 调用函数响应外部设置的监听器
			clickListener.onClick(v);
		}
	};
	
	/**
	 * Notified when the user adds or removes a bookmark from the top bar, with the button already
	 * toggled right after.
	 */
	public static interface OnBookMarkListener {
		public void onBookMarked();
		public void onBookUnmarked();
	}
	
	public static interface OnBookFollowListener {
		public void onFollow();
		public void onUnfollow();
	}
}
