/*
 * Lets the user pick one of two payment options and returns the choice as the activity result:
 * 1010 for the original_current_alipay row and 1011 for the original_current_weixin row. init sets
 * result 0 last, so leaving without a choice returns 0. Each click sets its own result and closes
 * the page.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dangdang.original.R;

public class PersonalPayModeActivity extends PersonalBaseActivity {

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.original_personal_pay_mode);
		super.init(savedInstanceState);
		findViewById(R.id.original_current_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1010);
				finish();
			}
		});
		findViewById(R.id.original_current_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1011);
				finish();
			}
		});
		setResult(0);
	}

	@Override
	public final void onUiMessage(Message msg) {
	}

	@Override
	protected final void releaseResources() {
	}

	@Override
	public final int getPageType() {
		return 7;
	}

	@Override
	public final void onDataMessage(Message msg) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
