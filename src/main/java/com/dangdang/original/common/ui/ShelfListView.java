package com.dangdang.original.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The shelf's list of books (search results).
 */
public class ShelfListView extends ListView {

	public ShelfListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
