package com.dangdang.original.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dangdang.original.R;

/**
 * The shelf's "add book" choices: get books from the store, import local files, or see bought
 * books.
 */
public class ShelfAddBookDialog extends Dialog {

	public ShelfAddBookDialog(Activity activity) {
		super(activity, R.style.NormalDialog);
		setContentView(R.layout.shelf_add_book);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * One listener for the three choices; it tells them apart by view id.
	 */
	public final void setButtonListener(View.OnClickListener listener) {
		findViewById(R.id.shelf_add_book_download).setOnClickListener(listener);
		findViewById(R.id.shelf_add_book_import_local).setOnClickListener(listener);
		findViewById(R.id.shelf_add_book_manager).setOnClickListener(listener);
	}
}
