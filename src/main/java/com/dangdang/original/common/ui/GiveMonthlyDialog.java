package com.dangdang.original.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;

/**
 * Tells a user signing in for the first time how many days of monthly reading they were given.
 */
public class GiveMonthlyDialog extends Dialog {

	public GiveMonthlyDialog(Context context) {
		super(context, R.style.NormalDialog);
		setContentView(R.layout.first_login_reward_dialog);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.first_login_reward_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public final void show(int days) {
		((TextView) findViewById(R.id.first_login_reward_days)).setText(
				getContext().getString(R.string.first_login_reward_days, days));
		show();
	}
}
