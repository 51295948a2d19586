/*
 * Shows the search history, where position 0 is a non-clickable heading row, the last position is
 * a centered closing row with no divider, and the rows between are ordinary entries.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;

import java.util.List;

public class StoreSearchHistoryListAdapter extends BaseAdapter {

	private Context context;

	private List<String> histories;

	public StoreSearchHistoryListAdapter(Context context,
			List<String> histories) {
		this.context = context;
		this.histories = histories;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_search_history_item, null);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.homeSearchHistoryItemTextView);
		// The heading row also takes its text from the history list, at index 0.
		textView.setText(histories.get(position));
		View divider = convertView
				.findViewById(R.id.historyItemBottomDividerView);
		// Each branch sets size, color, gravity and divider together, because recycled views keep
		// the style of their previous row. Position 0 is checked first, so a one-item list shows
		// only the heading style. Example with four items: 0 is the 14dip heading, 1 and 2 are
		// 16dip ordinary rows, and 3 is centered at 16dip with no divider.
		if (position == 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			textView.setTextColor(context.getResources().getColor(
					R.color.store_head_text_super_color));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			divider.setVisibility(View.VISIBLE);
		} else if (position == histories.size() - 1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
			textView.setTextColor(context.getResources().getColor(
					R.color.store_head_text_color));
			textView.setGravity(Gravity.CENTER);
			divider.setVisibility(View.GONE);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
			textView.setTextColor(context.getResources().getColor(
					R.color.store_head_text_sub_color));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling position 0 keeps taps on the heading from counting as item clicks; other
		// positions fall back to BaseAdapter.
		if (position == 0) {
			return false;
		}
		return super.isEnabled(position);
	}
}
