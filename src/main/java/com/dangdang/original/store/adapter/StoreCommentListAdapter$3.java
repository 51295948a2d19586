package com.dangdang.original.store.adapter;

import android.content.Intent;
import android.view.View;

import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder;

/**
 * Opens the profile of the person whose comment was replied to.
 */
class StoreCommentListAdapter$3 implements View.OnClickListener {

	final StoreCommentListAdapter adapter;

	final StoreCommentListHolder.Comment comment;

	StoreCommentListAdapter$3(StoreCommentListAdapter adapter, StoreCommentListHolder.Comment comment) {
		this.adapter = adapter;
		this.comment = comment;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.adapter.context,
				StorePersonalActivity.class);
		// Unlike the cover taps, there is no check for an empty id.
		intent.putExtra("cust_id", this.comment.getCustId());
		this.adapter.context.startActivity(intent);
	}
}
