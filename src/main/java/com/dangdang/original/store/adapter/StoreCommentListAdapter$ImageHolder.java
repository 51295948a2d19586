package com.dangdang.original.store.adapter;

import android.graphics.drawable.Drawable;

/**
 * Pairs a loaded drawable with the url it was requested under, so the handler can match it to a
 * tagged view.
 */
class StoreCommentListAdapter$ImageHolder {
        String url;

        Drawable drawable;

    }
