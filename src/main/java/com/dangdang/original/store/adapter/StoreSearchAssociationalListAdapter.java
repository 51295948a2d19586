/*
 * Shows search suggestions from a list handed in at construction, with each row giving the
 * suggested keyword and its result count inside fixed surrounding text.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.store.domain.SearchAssociateListHolder.SearchAssociate;

import java.util.List;

public class StoreSearchAssociationalListAdapter extends BaseAdapter {

	private Context context;

	private List<SearchAssociate> associates;

	public StoreSearchAssociationalListAdapter(Context context,
			List<SearchAssociate> associates) {
		this.context = context;
		this.associates = associates;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return associates == null ? 0 : associates.size();
	}

	@Override
	public Object getItem(int position) {
		return associates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so both text views are looked up again on every bind; recycled views
		// share the same layout, so only the texts change.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_search_associationallist_item, null);
		}
		// getItem indexes the same list that getCount measures.
		SearchAssociate searchAssociate = (SearchAssociate) getItem(position);
		((TextView) (convertView.findViewById(R.id.searchkeywordTextview)))
				.setText(searchAssociate.getKeyword());
		((TextView) (convertView.findViewById(R.id.searchresultcountTextview)))
				.setText("约" + searchAssociate.getCount() + "个结果");
		return convertView;
	}

}
