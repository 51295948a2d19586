package com.dangdang.original.store.adapter;

import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

/**
 * Views of one store list row, kept in the row's tag so findViewById runs only on inflation.
 */
class StoreBookListAdapter$ViewHolder {
    DDImageView cover;
    EllipsisTextView title;
    DDTextView author;
    EllipsisTextView description;
    DDTextView shelfButton;
}
