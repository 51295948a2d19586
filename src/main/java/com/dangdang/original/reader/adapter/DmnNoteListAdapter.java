/*
 * Shows a list of BookNote entries. Each row has the chapter name, the note time, the source text
 * that was annotated, and the reader's own note when one exists. Rows reuse their views through a
 * ViewHolder kept in the row tag. setNotes swaps the list reference, and the caller must then
 * refresh the view. Colors come from resources resolved once in the constructor and switch to
 * white when ReadConfig reports night mode at bind time.
 */
package com.dangdang.original.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

public class DmnNoteListAdapter extends BaseAdapter {

	private List<BookNote> notes;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * In day mode, headerColor is used for both the chapter and date lines, sourceColor for the
	 * quoted text, and noteColor for the reader's note.
	 */
	protected int headerColor = Color.BLACK;
	protected int sourceColor = Color.BLACK;
	protected int noteColor = Color.BLACK;

	static class ViewHolder {
		DDTextView chapterView;
		DDTextView dateView;
		DDTextView sourceView;
		DDTextView noteView;
	}

	public DmnNoteListAdapter(Context context, List<BookNote> notes) {
		this.notes = notes;
		this.context = context;
		inflater = LayoutInflater.from(context);
		headerColor = this.context.getResources().getColor(
				R.color.ebook_color_topbar_pop_bg_active);
		sourceColor = this.context.getResources().getColor(
				R.color.dmn_dir_chaptertext);
		noteColor = this.context.getResources().getColor(
				R.color.dmn_note_text_color);
	}

	public final void setNotes(List<BookNote> notes) {
		this.notes = notes;
	}

	@Override
	public int getCount() {
		// A null list shows no rows. getItem and getView assume a list is present.
		return notes != null ? notes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int id, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dmn_note_list_item, null);
			holder.chapterView = (DDTextView) convertView
					.findViewById(R.id.dmn_note_item_chaptername);
			holder.dateView = (DDTextView) convertView
					.findViewById(R.id.dmn_note_item_date);
			holder.sourceView = (DDTextView) convertView
					.findViewById(R.id.dmn_note_item_sourcetext);
			holder.noteView = (DDTextView) convertView
					.findViewById(R.id.dmn_note_item_note_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BookNote note = notes.get(id);
		holder.chapterView.setText(note.chapterName);
		holder.dateView.setText(DateUtil.formatDate(note.noteTime, "yyyy-MM-dd HH:mm"));
		holder.sourceView.setText(note.sourceText);
		// An empty or null note hides the line with GONE, so the row takes no space for it.
		// Otherwise the line reads as the localized note label, then a full-width colon, then the
		// note text.
		if (!TextUtils.isEmpty(note.noteText)) {
			holder.noteView.setVisibility(View.VISIBLE);
			holder.noteView.setText(context.getString(R.string.note) + "："
					+ note.noteText);
		} else {
			holder.noteView.setVisibility(View.GONE);
		}
		// Besides turning every line white, night mode clears the source text's background, which
		// the day branch does not set.
		if (ReadConfig.getInstance().isNightMode()) {
			holder.chapterView.setTextColor(Color.WHITE);
			holder.dateView.setTextColor(Color.WHITE);
			holder.sourceView.setBackgroundColor(Color.TRANSPARENT);
			holder.sourceView.setTextColor(Color.WHITE);
			holder.noteView.setTextColor(Color.WHITE);
		} else {
			holder.chapterView.setTextColor(headerColor);
			holder.dateView.setTextColor(headerColor);
			holder.sourceView.setTextColor(sourceColor);
			holder.noteView.setTextColor(noteColor);
		}
		return convertView;
	}

}
