/*
 * Popup menu shown over selected text, offering copy, bookmark, highlight, underline, search and
 * dictionary actions. The constructor inflates the layout once and points each item at a single
 * click listener. show sets the arrow background and underline item, records the selection range
 * and places the popup at a given y. Clicks are forwarded to an IFloatingOperation set from
 * outside, and the popup hides itself after each handled action except the dictionary lookup.
 */
package com.dangdang.original.reader.view.window;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.config.DictConfig;
import com.dangdang.original.reader.domain.BaseReadBook;

public class FloatingWindow {
	
	private Context context = null;
	
	private View anchorView = null;
	
	private View contentView = null;
	
	private PopupWindow popupWindow = null;
	
	IFloatingOperation operation = null;
	
	int selectionStart = 0;
	int selectionEnd = 0;
	
	public FloatingWindow(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		this.contentView = View.inflate(this.context, R.layout.reader_floating, null);
		// Full width and wrapped height, so callers choose only the y position.
		this.popupWindow = new PopupWindow(this.contentView, 
				FrameLayout.LayoutParams.FILL_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		// 设置contentView
		View v = null;
		v = contentView.findViewById(R.id.floating_item_copy);
		v.setOnClickListener(clickListener);
		v = contentView.findViewById(R.id.floating_item_bookmark_add);
		v.setOnClickListener(clickListener);
		v = contentView.findViewById(R.id.floating_item_bookmark_remove);
		v.setOnClickListener(clickListener);
		v = contentView.findViewById(R.id.floating_item_hightLight);
		v.setOnClickListener(clickListener);
		v = contentView.findViewById(R.id.floating_item_under_line);
		v.setOnClickListener(clickListener);
		v = contentView.findViewById(R.id.floating_item_search);
		v.setOnClickListener(clickListener);
		v = contentView.findViewById(R.id.floating_item_dict);
		v.setOnClickListener(clickListener);
	}
	/**
	 * 隐藏字典查询选项
	 */
	public void hideDictActions(){
		// The divider is hidden along with the item so that no stray separator remains.
		contentView.findViewById(R.id.floating_item_dict).setVisibility(View.GONE);
		
		contentView.findViewById(R.id.floating_item_dict_divider).setVisibility(View.GONE);
	}
	
	/**
	 * pointUp picks the arrow drawable; DDWindowManager passes true when the menu sits below the
	 * selection.
	 */
	public void show(int selectionStart, int selectionEnd, int top, boolean pointUp) {
		View v = contentView.findViewById(R.id.floating_bg);
		if (pointUp) {
			v.setBackgroundResource(R.drawable.popup_mask_dark_up);
		} else {
			v.setBackgroundResource(R.drawable.popup_mask_dark_down);
		}
		// 特定类型的书籍不显示下划线
		if(DDReadApp.getInstance().getBook().getBookType() == BaseReadBook.BOOKTYPE_DD_TXT){
			contentView.findViewById(R.id.floating_item_under_line).setVisibility(View.GONE);
			contentView.findViewById(R.id.floating_item_under_line_devider).setVisibility(View.GONE);
		}else{
			contentView.findViewById(R.id.floating_item_under_line).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.floating_item_under_line_devider).setVisibility(View.VISIBLE);
		}
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
		// With NO_GRAVITY and x 0, top is an absolute y measured from the window's top edge.
		this.popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, top);
	}

	public void setOperation(IFloatingOperation operation) {
		this.operation = operation;
	}

	/**
	 * exist true shows the add item and hides the remove item, and false does the reverse;
	 * isBookmarkVisible reads the remove item back.
	 */
	public void setBookmarkState(boolean exist) {
		View addBookmark = contentView.findViewById(R.id.floating_item_bookmark_add);
		View removeBookmark = contentView.findViewById(R.id.floating_item_bookmark_remove);
		if (exist) {
			addBookmark.setVisibility(View.VISIBLE);
			removeBookmark.setVisibility(View.GONE);
		} else {
			addBookmark.setVisibility(View.GONE);
			removeBookmark.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide() {
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
		}
	}
	
	public boolean isShowing() {
		return this.popupWindow != null && this.popupWindow.isShowing();
	}
	
	/**
	 * The highlight and underline clicks pass on the inverse of this result.
	 */
	public boolean isBookmarkVisible() {
		View v = contentView.findViewById(R.id.floating_item_bookmark_remove);
		return v.getVisibility() == View.VISIBLE;		
	}
	
	public void updateUnderline() {
		TextView dictView = (TextView) contentView.findViewById(R.id.floating_item_dict);
		// DictConfig is read afresh on each call. setFlags replaces all paint flags, so anti-alias
		// is set in both branches to keep it.
		DictConfig cfg = new DictConfig(context);
		if (cfg.isDictEnabled()) {
			// 配置选中，则添加下划线
			dictView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		} else {
			// 去掉下划线
			dictView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		// 刷新显示
		dictView.invalidate();
	}
	
	public interface IFloatingOperation {
		public void onCopy();
		public void onBookmark();
		public void onHighlight(boolean highlight);
		public void onUnderline(boolean underline);
		public void onDictLookup();
		public void onSearch();
		public void onAddNote(boolean counting, String content);
	}
	
	final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no operation set, clicks do nothing and the popup stays open.
			if (operation != null) {
				switch (view.getId()) {
				case R.id.floating_item_copy:
					operation.onCopy();
					break;
				case R.id.floating_item_bookmark_remove:
					operation.onBookmark();
					break;
				case R.id.floating_item_bookmark_add:
					// The add item reports through onAddNote with counting true, while the remove
					// item calls onBookmark.
					operation.onAddNote(true, "");
					break;
				case R.id.floating_item_hightLight:
					// With the remove item visible, highlight and underline pass false; otherwise
					// they pass true.
					operation.onHighlight(!isBookmarkVisible());
					break;
				case R.id.floating_item_under_line:
					operation.onUnderline(!isBookmarkVisible());
					break;
				case R.id.floating_item_dict:
					// After the lookup the dictionary underline is refreshed from DictConfig, and
					// the check below keeps the popup open.
					FloatingWindow.this.operation.onDictLookup();
					updateUnderline();
					break;
				case R.id.floating_item_search:
					operation.onSearch();
					break;
				default:
					break;
				}
				// 字典查询完成后不需要隐藏
				if(view.getId() != R.id.floating_item_dict){
					hide();
			 	}
			}
		}
	};
	
}
