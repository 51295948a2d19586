package com.dangdang.original.store.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dangdang.original.find.FindDetailActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder;

/**
 * Opens the discovery page for a tapped find cover.
 */
class StoreCommentListAdapter$2 implements View.OnClickListener {
    final StoreCommentListAdapter adapter;

    final StoreCommentListHolder.Comment comment;

    StoreCommentListAdapter$2(StoreCommentListAdapter adapter, StoreCommentListHolder.Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The sale id doubles as the discovery id; an empty one makes the tap a no-op.
        if (!TextUtils.isEmpty(this.comment.getSaleId())) {
            Intent intent = new Intent(this.adapter.context, FindDetailActivity.class);
            intent.putExtra("EXTRA_DISCOVERY_ID", this.comment.getSaleId());
            intent.putExtra("EXTRA_DISCOVERY_TITLE", this.comment.getSaleName());
            // The raw cover url, not the resized one shown in the row.
            intent.putExtra("EXTRA_DISCOVERY_PIC", this.comment.getCoverPic());
            this.adapter.context.startActivity(intent);
        }
    }
}
