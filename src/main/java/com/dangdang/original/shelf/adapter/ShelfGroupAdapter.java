/*
 * Grid adapter for the shelf's list of groups. Outside edit mode one extra last cell of view type
 * 1, the add-group tile, follows the groups; in edit mode only group tiles are shown. When the
 * first group has no books it is skipped: getCount drops it and createItemView shifts positions by
 * one. Each group tile shows up to four covers, the group name, book count, a selected count in
 * edit mode, a status mark and a summed update badge, and its edit button sends what=1 with the
 * GroupItem to the handler.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.RoundProgressBar;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.log.LogM;

import java.util.List;

public class ShelfGroupAdapter extends ShelfBaseAdapter{
	private List<GroupItem> groups;
	private Context context4;
	private LayoutInflater inflater;
	private boolean editMode = false;
	private EditType editType;
	Handler handler;
	

	public ShelfGroupAdapter(Context context, List<GroupItem> groups,
			AbsListView absListView, Handler handler, Object loadTag) {
		super.init(context, absListView, loadTag);
		this.groups = groups;
		this.context4 = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final View createItemView(int position, final View convertView) {
		View v = convertView;
		ViewHolder holder;
		// The add-group tile is sized once on inflation and binds no data.
		if(getItemViewType(position) == 1){
			if(v ==null){
				v = inflater.inflate(R.layout.shelf_add_group_item, null);
				setBookLayoutParams(v);
			}
		}else{
			if(v == null){
				v = inflater.inflate(R.layout.shelf_group_item, null);
				holder = new ViewHolder();
				holder.covers[0] = (ImageView) v.findViewById(R.id.cover1);
				holder.covers[1] = (ImageView) v.findViewById(R.id.cover2);
				holder.covers[2] = (ImageView) v.findViewById(R.id.cover3);
				holder.covers[3] = (ImageView) v.findViewById(R.id.cover4);
				holder.typeName = (TextView) v.findViewById(R.id.label);
				holder.countText = (TextView) v.findViewById(R.id.count);
				holder.editButton = v.findViewById(R.id.edit_button);
				holder.selectCount = (TextView) v.findViewById(R.id.select_count);
				holder.newMark = v.findViewById(R.id.book_status_layout);
				holder.newMark.setBackgroundResource(R.drawable.shelf_icon_new_gray);
				holder.badge = (TextView) v.findViewById(R.id.badge);
				RoundProgressBar progressBar = (RoundProgressBar) v.findViewById(R.id.download_progress);
				progressBar.pause();
				v.setTag(holder);
				setCoverLayoutParams(v, holder.covers);
			}else{
				holder = (ViewHolder) v.getTag();
			}
			//第一个分组没有书籍时将其跳过
			int pos = position;
			// Example: groups [empty, A, B] outside edit mode give count 3; positions 0 and 1 map
			// to A and B, and position 2 is the add tile.
			if(groups.get(0).list.isEmpty()){
				pos = position +1;
			}
			final GroupItem item = groups.get(pos);
			int size  = 0;
			int updateCount = 0;
			int finishedCount = 0;
			
			int i = 0;
			//初始化图片等数据
			for(;i < holder.covers.length && i < item.list.size(); i++){
				ShelfBook book = item.list.get(i);
				ImageView img = holder.covers[i];
				img.setVisibility(View.VISIBLE);
				loadCover(img, book.getCoverPic(), "168*224");
			}
			for(;i < holder.covers.length; i++){
				holder.covers[i].setVisibility(View.GONE);
				holder.covers[i].setTag(null);
				holder.covers[i].setBackgroundDrawable(null);
			}
			
			holder.typeName.setText	(item.type.getName());
			// The book_count string is formatted with the number of books in the group.
			String count = String.format(context4.getString(R.string.book_count), item.list.size());
			holder.countText.setText(count);
			if(editMode){
				switch (editType) {
				case EDIT_BOOK:
					holder.editButton.setVisibility(View.VISIBLE);
					holder.editButton.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Message msg=handler.obtainMessage(1, item);
							handler.sendMessage(msg);
						}
					});
					break;
					
				case FOLLOW_BOOK:
					holder.editButton.setVisibility(View.GONE);
					break;
				}
				// size counts selected books; finishedCount counts books whose finish flag is not
				// 1.
				for(ShelfBook book : item.list){
					if(book.isSelect()){
						size++;
					}
					if(book.getBookFinish() != 1){
						finishedCount++;
					}
					// Differences are summed signed, so e.g. +5 and -2 give a badge of 3.
					updateCount = updateCount + (book.getServerLastIndexOrder() - book.getLocalLastIndexOrder());
				}
				
				holder.selectCount.setVisibility(View.VISIBLE);
				// Blue background when any book is selected, gray at zero; the number is shown
				// either way.
				if(size > 0){
					holder.selectCount.setBackgroundResource(R.drawable.ic_action_digit_blue_bg);
					holder.selectCount.setText(""+size);
				}else{
					holder.selectCount.setBackgroundResource(R.drawable.ic_action_digit_gray_bg);
					holder.selectCount.setText(""+size);
				}
			}else{//未编辑状态。
				holder.editButton.setVisibility(View.GONE);
				holder.selectCount.setVisibility(View.GONE);
				for(ShelfBook book : item.list){
					if(book.getBookFinish() != 1){
						finishedCount++;
					}
					updateCount = updateCount + (book.getServerLastIndexOrder() - book.getLocalLastIndexOrder());
				}
			}
			
			// The status mark shows when at least one book's finish flag is not 1.
			if(finishedCount > 0){
				//显示新
				holder.newMark.setVisibility(View.VISIBLE);
			}else{
				holder.newMark.setVisibility(View.GONE);
			}
			LogM.log("follow", "newPart = " + updateCount);
			if(updateCount > 0){
				holder.badge.setVisibility(View.VISIBLE);
				holder.badge.bringToFront();
				if(updateCount > 99){
					holder.badge.setText("99+");
				}else{
					holder.badge.setText(""+updateCount);
				}
			}else{
				holder.badge.setVisibility(View.INVISIBLE);
			}
		}
		
		return v;
	}

	@Override
	public Object getItem(int position) {
		// Items are never exposed through getItem; callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is the add tile only outside edit mode.
		if(!editMode && position == getCount()-1){
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// One view type in edit mode, two otherwise; setEditMode calls notifyDataSetChanged after
		// changing it.
		return editMode?1:2;
	}

	@Override
	public int getCount() {
		if(editMode){
			// Example: groups [empty, A, B] give 2 in edit mode and 3 otherwise; with no groups, 0
			// in edit mode and 1 (just the add tile) otherwise.
			return groups == null || groups.size() == 0 ? 0 : groups.get(0).list.isEmpty() ? groups.size()-1 : groups.size();
		}else{
			return groups == null || groups.size() == 0 ? 1 : groups.get(0).list.isEmpty() ? groups.size() : groups.size() + 1;
		}
	}
	
	public final void setEditMode(boolean editMode, EditType editType) {
		this.editMode = editMode;
		this.editType = editType;
		notifyDataSetChanged();
	}

	public final boolean isEditMode() {
		return editMode;
	}

	class ViewHolder{
		ImageView[] covers;
		TextView typeName;
		TextView selectCount;
		TextView countText;
		TextView badge;
		View editButton;
		View newMark;
		
		ViewHolder(){
			// Four slots, filled from cover1 to cover4.
			covers = new ImageView[4];
		}
	}
}
