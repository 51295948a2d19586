/*
 * Shows the store category screen: it loads the layout, hides the ranking icon, makes the back
 * icon finish, sets the title by whether the configured channel type equals "NP", and places a new
 * StoreCategoryFragment in store_root_fragment to supply the content. Umeng resume and pause
 * tracking runs through trackStart and trackEnd.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.store.fragment.StoreCategoryFragment;
import com.dangdang.original.umeng.UmengStatistics;

public class StoreCategoryActivity extends OriginalBaseActivity implements View.OnClickListener{

	@Override
	protected final void releaseResources() {
	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.store_activity_category);
		findViewById(R.id.iv_ranking).setVisibility(View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(this);
		//初始化子分类标题
		if("NP".equals(OriginalConfigManager.getInstance().getChannelType())){
			((TextView) findViewById(R.id.tv_title)).setText(R.string.store_category_title_np);
		}else{
			((TextView) findViewById(R.id.tv_title)).setText(R.string.store_category_title_dm);
		}
		//加Fragment
		StoreCategoryFragment fragment = new StoreCategoryFragment();
		// The fragment fills the whole content area, since nothing else is put into
		// store_root_fragment.
		replaceFragment(fragment, R.id.store_root_fragment);
	}
	
	@Override
	protected final void trackStart() {
		UmengStatistics.onResume(this);
	}

	@Override
	protected final void trackEnd() {
		UmengStatistics.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes at once instead of using the default handling.
		finish();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
