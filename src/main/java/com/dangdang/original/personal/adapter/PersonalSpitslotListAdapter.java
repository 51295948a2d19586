/*
 * Lists the user's BarrageComment entries. Each row shows the media title, volume and chapter,
 * content, and publish date, plus a delete icon. A delete tap sends the comment's id to the
 * hosting context, which must implement OnItemDeleteListener. The comment list stays null until
 * the first updateComments call, so that call has to come before the list view asks for getCount.
 * updateComments only appends; clearComments empties the list without notifying.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.personal.domain.BarrageComment;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpitslotListAdapter extends BaseAdapter {
	private Context   context;
	private View view;
	List<BarrageComment> comments;
	OnItemDeleteListener deleteListener;
	
	/**
	 * 构造方法：获得上下文
	 * @param context :上下文
	 * @param view    :通知的View
	 */
	public PersonalSpitslotListAdapter(Context context,View view) {
		super();
		this.context = context;
		// The context is cast to OnItemDeleteListener, so a context that does not implement it
		// throws ClassCastException here, at construction.
		this.deleteListener = (OnItemDeleteListener) context;
		this.view = view;
	}

	/**
	 * 功能描述：获取评论列表
	 */
	public final List<BarrageComment> getComments (){
		return comments;
	}
	
	/**
	 * 功能描述： 更新View显示数据
	 */
	public final void updateComments (List<BarrageComment> comments) {
		if (this.comments == null) {
			this.comments = new ArrayList<BarrageComment>();
		}
		// Unlike the other record adapters, this one always appends, with no size-based
		// replacement. A null input is ignored and does not notify.
		if (comments != null){
			this.comments.addAll(comments);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 功能描述：清空评论列表
	 */
	public final void clearComments (){
		// Clearing does not call notifyDataSetChanged. The list view sees the empty list only
		// after a later notify, for example the one from the next non-null updateComments.
		if (comments != null){
			comments.clear();
		}
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return comments.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			// Inflated rows cache their three EllipsisTextViews, the date view and the delete icon
			// in a ViewHolder tag, so recycled rows skip the lookups.
			view = LayoutInflater.from(context).inflate(R.layout.personal_spitslot_list_item , null);
			viewHolder = new ViewHolder();
			viewHolder.mediaTitleView = (EllipsisTextView) view.findViewById(R.id.media_title);
			viewHolder.volumeChapterView = (EllipsisTextView) view.findViewById(R.id.volume_chapter);
			viewHolder.contentView = (EllipsisTextView) view.findViewById(R.id.content);
			viewHolder.dateView = (TextView) view.findViewById(R.id.date);
			viewHolder.deleteIcon = (DDImageView) view.findViewById(R.id.star);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Empty fields are shown as "" rather than being passed through as they are.
		BarrageComment comment = comments.get(position);
		//书名
		viewHolder.mediaTitleView.setText(StringUtil.isEmpty(comment.getMediaTitle())? "":comment.getMediaTitle());
		viewHolder.mediaTitleView.setMaxLines(2);
		
		//卷\章节
		String volumeTitle = StringUtil.isEmpty(comment.getVolumeTitle())? "":comment.getVolumeTitle();
		String chapterTitle = StringUtil.isEmpty(comment.getChapterTitle())? "":comment.getChapterTitle();
		// Volume and chapter are joined by four spaces. If both are empty, the view shows just
		// those spaces.
		viewHolder.volumeChapterView.setText(volumeTitle + "    " + chapterTitle);
		
		//内容
		viewHolder.contentView.setText(StringUtil.isEmpty(comment.getContent())? "":comment.getContent());
		viewHolder.contentView.setMaxLines(3);
		
		//日期
		viewHolder.dateView.setText(DateUtil.formatDate(comment.getPublishDate(), "yyyy-MM-dd"));
		
		//删除评论
		viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteListener.onItemDelete(comments.get(position).getBarrageCommentId());
			}
		});
		return view;
	}

	/**
	 * 内部类，管理 View中的子样式
	 */
	class ViewHolder {
		/**
		 * 描述：书名
		 */
		EllipsisTextView mediaTitleView; 
		
		/**
		 * 描述：分卷/章节
		 */
		EllipsisTextView  volumeChapterView; 
		
		/**
		 * 描述：内容
		 */
		EllipsisTextView contentView;
		
		/**
		 * 描述：时间
		 */
		TextView dateView;
		
		/**
		 * 描述：删除评论图标
		 */
		DDImageView deleteIcon;
		
	}
	
	/**
	 * 监听器接口:执行删除命令
	 *
	 */
	public interface OnItemDeleteListener{
		/**
		 * 功能描述：删除评论
		 */
		public void  onItemDelete (String barrageCommentId);
	}
}
