/*
 * Shows one hint text about the reader font; a tap on the text or outside the dialog closes it.
 */
package com.dangdang.original.reader.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.IDialog;

/**
 * A short note about the reader font; a tap anywhere closes it.
 */
public class FontHintDialog extends IDialog {

	private TextView hintView;

	public FontHintDialog(Context context) {
		super(context, R.style.NormalDialog);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.font_dialog1);
		setCanceledOnTouchOutside(true);
		hintView = (TextView) findViewById(R.id.read_font_hint_text);
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Call only after initViews has run, because hintView is set there.
	 */
	public final void setHint(int resId) {
		hintView.setText(resId);
	}
}
