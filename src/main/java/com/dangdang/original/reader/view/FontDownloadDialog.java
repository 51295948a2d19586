package com.dangdang.original.reader.view;

import android.content.Context;
import android.view.View;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.IDialog;

/**
 * Offers the reader's default font. Either button closes the dialog; the default font button is
 * also passed on to the click listener.
 */
public class FontDownloadDialog extends IDialog {

	private View.OnClickListener clickListener;

	public FontDownloadDialog(Context context) {
		super(context, R.style.NormalDialog);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.font_dialog2);
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (v.getId() == R.id.default_font && clickListener != null) {
					clickListener.onClick(v);
				}
			}
		};
		findViewById(R.id.default_font).setOnClickListener(buttonListener);
		findViewById(R.id.font_no_download).setOnClickListener(buttonListener);
	}

	public final void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}
}
