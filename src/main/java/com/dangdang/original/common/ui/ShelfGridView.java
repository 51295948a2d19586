package com.dangdang.original.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The shelf's grid of book and group tiles.
 */
public class ShelfGridView extends GridView {

	public ShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
