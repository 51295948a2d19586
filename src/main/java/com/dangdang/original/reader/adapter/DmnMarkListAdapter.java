/*
 * Shows a list of BookMark entries. Each row has the marked text, the mark time formatted as
 * year-month-day hour:minute, and the chapter index as plain digits. Rows reuse their views
 * through a ViewHolder kept in the row tag. Colors are chosen from ReadConfig's night mode on
 * every bind, so a mode switch takes effect once the list redraws.
 */
package com.dangdang.original.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

public class DmnMarkListAdapter extends BaseAdapter {

	static class ViewHolder {
		DDTextView markTextView;
		DDTextView dateView;
		DDTextView indexView;
	}

	private List<BookMark> marks;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Day-mode colors, resolved once in the constructor. Night mode uses white instead.
	 */
	protected int secondaryColor = Color.BLACK;
	protected int markTextColor = Color.BLACK;



	public DmnMarkListAdapter(Context context, List<BookMark> marks) {
		this.marks = marks;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.secondaryColor = this.context.getResources().getColor(
				R.color.ebook_color_topbar_pop_bg_active);
		this.markTextColor = this.context.getResources().getColor(
				R.color.dmn_dir_chaptertext);
	}

	/**
	 * Replaces the list reference without notifying the list view, so the caller must trigger the
	 * redraw.
	 */
	public final void setMarks(List<BookMark> marks) {
		this.marks = marks;
	}

	@Override
	public int getCount() {
		return marks != null ? marks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return marks.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int id, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dmn_mark_list_item, null);
			holder.markTextView = (DDTextView) convertView
					.findViewById(R.id.dmn_mark_item_text);
			holder.dateView = (DDTextView) convertView
					.findViewById(R.id.dmn_mark_item_date);
			holder.indexView = (DDTextView) convertView
					.findViewById(R.id.dmn_mark_item_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BookMark mark = marks.get(id);
		holder.dateView.setText(DateUtil.formatDate(mark.markTime, "yyyy-MM-dd HH:mm"));
		holder.markTextView.setText(mark.markText);
		// Colors are reset on every bind, not only when a row is created, because a recycled row
		// may still carry the colors of the other mode.
		if (ReadConfig.getInstance().isNightMode()) {
		    holder.dateView.setTextColor(Color.WHITE);
            holder.markTextView.setTextColor(Color.WHITE);
            holder.indexView.setTextColor(Color.WHITE);
        } else {
            holder.dateView.setTextColor(secondaryColor);
            holder.indexView.setTextColor(secondaryColor);
            holder.markTextView.setTextColor(markTextColor);
		}
		// Shows chapterIndex exactly as stored, with no offset: index 3 appears as "3".
		holder.indexView.setText(String.valueOf(mark.chapterIndex));
		return convertView;
	}

}
