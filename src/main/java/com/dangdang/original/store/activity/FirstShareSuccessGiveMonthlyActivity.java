/*
 * Shows how many free days a first share earned: the count comes from the intent (default 30), is
 * formatted into a string resource, and is displayed; the back button finishes the page.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;

public class FirstShareSuccessGiveMonthlyActivity  extends OriginalBaseActivity {

	private int givingDays;
	@Override
	protected final void releaseResources() {

	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		givingDays = getIntent().getIntExtra("EXTRA_FIRST_SHARE_GIVING_DAYS", 30);
		setContentView(R.layout.activity_give_monthly_after_first_time_share);

		// The same formatted text is set on both text views; for example, 30 days fills the
		// format's placeholder with 30.
		String msg = String.format(getString(R.string.first_share_msg), givingDays);
		((TextView)findViewById(R.id.tv_gain_book_num)).setText(msg);
		((TextView)findViewById(R.id.tv_clportraiture_money)).setText(msg);

		findViewById(R.id.btn_back).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				default:
					break;
			}
		}
	};
}
