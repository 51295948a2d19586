/*
 * Grid adapter for the books inside one shelf group, with a single view type. createItemView
 * inflates or reuses a cell, then rebinds cover, file state, title, selection tick, edit button,
 * new-chapter badge and download progress every time, since holders are recycled. Edit mode is
 * entered only through setEditType, and nothing in this class turns it off again. Tapping a book's
 * edit button sends message what=0 carrying that book to the supplied handler.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.RoundProgressBar;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.view.DDImageView;

import java.util.List;

public class ShelfChildGroupAdapter extends ShelfBaseAdapter {
	
	private List<ShelfBook> books;
	/**
	 * Kept for inflation because the base class holds its own context privately.
	 */
	private Context context3;	
	private boolean editMode;
	private EditType editType;
	Handler handler;

	public ShelfChildGroupAdapter(Context context, List<ShelfBook> missions,
			AbsListView absListView, Handler handler, Object loadTag) {
		super.init(context, absListView, loadTag);
		this.context3 = context;
		this.books = missions;
		this.handler = handler;
	}

	public final View createItemView(int position, View convertView) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context3).inflate(R.layout.shelf_icon_item, null);
			holder = new ViewHolder();
			holder.cover = (DDImageView) convertView.findViewById(R.id.cover);
			holder.selectIcon = (DDImageView) convertView.findViewById(R.id.select_count);
			holder.title = (EllipsisTextView) convertView.findViewById(R.id.title);
			holder.badge = (TextView) convertView.findViewById(R.id.badge);
			holder.editButton = convertView.findViewById(R.id.edit_button);
			holder.statusView = convertView.findViewById(R.id.book_status_layout);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.id_round_progressBar);
			holder.fileIcon = (DDImageView) convertView.findViewById(R.id.file_icon);
			holder.fileText = (TextView) convertView.findViewById(R.id.file_text);
			convertView.setTag(holder);
			// Inflated with no parent, the root has no params yet; this sets the one-third width.
			setItemLayoutParams(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//初始化数据
		final ShelfBook book = books.get(position);
		
		// "186*248" is passed to ImageManager.adjustUrlForSize to pick the cover URL.
		loadCover(holder.cover, book.getCoverPic(), "186*248");
		bindFileState(book.getMediaId(), book.getTitle(), holder.fileIcon, holder.fileText);
		
		holder.title.setMaxLines(2);
		holder.title.setText(book.getTitle());
		if(editMode){
			//显示选中状态。
			if(book.isSelect()){
				holder.selectIcon.setImageResource(R.drawable.ic_action_tick_blue);
			}else{
				holder.selectIcon.setImageResource(R.drawable.ic_action_tick_blue_border);
			}
			// FOLLOW_BOOK hides the edit button; no other type changes its visibility here.
			switch (editType) {
				case FOLLOW_BOOK:
					holder.editButton.setVisibility(View.GONE);
					break;
					case EDIT_BOOK:
						//显示编辑按钮
						holder.editButton.setVisibility(View.VISIBLE);
						// A fresh listener on each bind captures the current book, so a recycled
						// cell reports the right one.
						holder.editButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								//点击了编辑按钮
								Message msg=handler.obtainMessage(0, book);
								handler.sendMessage(msg);
							}
						});
						break;
			}
		}else{
			holder.selectIcon.setImageDrawable(null);
			holder.editButton.setVisibility(View.GONE);
		}
		// Example: server order 15 and local 12 give a badge of 3; a gap of 120 shows "99+"; zero
		// or negative hides it.
		int newPart=book.getServerLastIndexOrder() - book.getLocalLastIndexOrder();
		if(newPart>0){
			holder.badge.setVisibility(View.VISIBLE);
			holder.badge.bringToFront();
			if(newPart > 99){
				holder.badge.setText("99+");
			}else{
				holder.badge.setText(""+newPart);
			}
		}else{
			holder.badge.setVisibility(View.INVISIBLE);
		}
		
		// A finish flag of 1 hides the status area; any other value shows it and refreshes the
		// progress bar.
		if(book.getBookFinish() == 1){
			holder.statusView.setVisibility(View.GONE);
		}else{
			holder.statusView.setVisibility(View.VISIBLE);
			updateProgressBar(book, holder.progressBar);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		DDImageView cover;
		EllipsisTextView title;
		TextView badge;
		DDImageView selectIcon;
		View editButton;
		View statusView;
		RoundProgressBar progressBar;
		DDImageView fileIcon;
		TextView fileText;
	}
			
		/**
		 * 设置编辑模式。
		 */
		public final void setEditType(EditType editType){
			// Edit mode is forced on; the type decides whether edit buttons appear.
			this.editMode = true;
			this.editType = editType;
			notifyDataSetChanged();
		}
		
		public final boolean isEditMode() {
			return editMode;
		}
		
		@Override
		public int getCount() {
			return books == null ? 0 : books.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end yields null instead of throwing.
			return books != null && position < books.size() ? books.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		
}
