/*
 * Shows the app version and two buttons: one opens PersonalPolicyActivity, and the other runs an
 * upgrade check under a loading overlay. onClick shows the overlay and sets the inherited loading
 * flag. UpgradeHandle later calls mHideLoadingListener, which hides the overlay only while that
 * flag is still set.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.util.UpgradeHandle;
import com.dangdang.original.common.util.UpgradeHandle.Entry;
import com.dangdang.original.common.util.UpgradeHandle.OnHideLoadingListener;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.ConfigManager;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.UiUtil;

public class PersonalAboutActivity extends PersonalBaseActivity implements
		OnClickListener {

	// Ui
	private Button mUpgradeButton;
	private Button mPolicyButton;
	private boolean mUpgrading = false;

	// Listener
	private OnHideLoadingListener mHideLoadingListener = new OnHideLoadingListener() {
		
		// The loading check means a repeated callback does not hide the overlay a second time.
		@Override
		public void hideLoading() {
			if (loading) {
				PersonalAboutActivity.this.hideLoading(rootView);
				loading = false;
			}
		}
	};

	@Override
	protected final void releaseResources() {
	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_about);
		super.init(savedInstanceState);

		// rootView is the inherited overlay host that showLoading and hideLoading use.
		rootView = (ViewGroup) getWindow().getDecorView();

		mUpgradeButton = (Button) findViewById(R.id.btn_upgrade);
		mPolicyButton = (Button) findViewById(R.id.btn_policy);

		TextView version = (TextView) findViewById(R.id.txt_version);
		// A client version of 1.2, for example, is displayed as "V1.2".
		version.setText("V" + new ConfigManager(this).getClientVersion());

		mUpgradeButton.setOnClickListener(this);
		mPolicyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_policy:
			startActivity(new Intent(PersonalAboutActivity.this,
					PersonalPolicyActivity.class));
			break;
		case R.id.btn_upgrade:
			// Rapid repeated taps are dropped before the network check.
			if (!ClickUtil.isFastClick()) {
				if (!NetUtil.isNetworkAvailable(this)) {
					UiUtil.showToast(R.string.msg_network_unavailable);
				} else if (!mUpgrading) {
					// The flag is set right after the overlay so the listener knows there is an
					// overlay to hide.
					showLoading(rootView, -1);
					loading = true;
					
					UpgradeHandle handle = new UpgradeHandle(this,
							Entry.Launch, true);
					handle.checkUpgrade();
					// The listener is attached after checkUpgrade starts, and it is the path in
					// this class that clears loading again.
					handle.setOnHideLoadingListener(mHideLoadingListener);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final void onUiMessage(Message message) {

	}

	@Override
	public final void onDataMessage(Message message) {

	}

	@Override
	public final int getPageType() {
		return 17;
	}

}
