package com.dangdang.original.store.adapter;

import android.widget.TextView;

import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.zframework.view.DDImageView;

/**
 * Caches a row's child views; it is stored as the row's tag.
 */
class StoreGodAuthorListAdapter$ViewHolder {
        DDImageView cover;

        EllipsisTextView introductionText;

        TextView pennameText;

        DDImageView authorPhoto;
    }
