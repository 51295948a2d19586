package com.dangdang.original.store.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder;

/**
 * Opens the book detail page for a tapped cover.
 */
class StoreCommentListAdapter$1 implements View.OnClickListener {

	final StoreCommentListAdapter adapter;

	final StoreCommentListHolder.Comment comment;

	StoreCommentListAdapter$1(StoreCommentListAdapter adapter, StoreCommentListHolder.Comment comment) {
		this.adapter = adapter;
		this.comment = comment;
	}
	
	@Override
	public void onClick(View v) {
		// Taps on comments without a sale id do nothing.
		if (!TextUtils.isEmpty(this.comment.getSaleId())) {
			Intent intent = new Intent(this.adapter.context,
					StoreBookDetailActivity.class);
			intent.putExtra("EXTRA_SALE_ID", this.comment.getSaleId());
			this.adapter.context.startActivity(intent);
		}
	}
}
