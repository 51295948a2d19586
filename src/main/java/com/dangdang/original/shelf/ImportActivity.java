package com.dangdang.original.shelf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.common.ui.ScrollTitleView.OnSelectionListener;
import com.dangdang.original.common.ui.ScrollTitleView.OneTitle;
import com.dangdang.original.shelf.fragment.BrowserFragment;
import com.dangdang.original.shelf.fragment.QuickScanFragment;
import com.dangdang.original.shelf.wifi.WifiFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;

/**
 * Import screen with three title tabs. Each tab selection swaps a new fragment into
 * importbook_fragment_contain_layout: quick scan, browser or wifi. The screen opens with a
 * QuickScanFragment. currentTab keeps the last selected index, so tapping the same tab again does
 * nothing. The back layout finishes the activity.
 */
public class ImportActivity extends OriginalBaseActivity implements View.OnClickListener{

	private ScrollTitleView titleView;
	
	/**
	 * Starts at 0, which is none of the switch cases 1 to 3. So the first selection of any tab,
	 * tab 1 included, installs a new fragment.
	 */
	int currentTab = 0;
	@Override
	protected final void releaseResources() {
		
	}
	
	@Override
	protected final void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.activity_importbook_layout);
		
		titleView = (ScrollTitleView) findViewById(R.id.importbook_title_view);

		ScrollTitleView.OneTitle[] toTitles = new ScrollTitleView.OneTitle[]{
				new ScrollTitleView.OneTitle(getString(R.string.import_title1) ),
				new ScrollTitleView.OneTitle(getString(R.string.import_title2) ),	
				new ScrollTitleView.OneTitle(getString(R.string.import_title3)  ),
		};
		titleView.setTitles(toTitles);
		titleView.setOnSelectionListener(selectionListener);
		
		((TextView)findViewById(R.id.importbook_header_title)).setText(R.string.import_title_);
		// 返回
		findViewById(R.id.imortbook_back_layout).setOnClickListener(this);
		
		// The first fragment is added directly, without a tab selection.
		replaceFragment(new QuickScanFragment(), R.id.importbook_fragment_contain_layout);
	}

	
	final ScrollTitleView.OnSelectionListener selectionListener = new ScrollTitleView.OnSelectionListener() {
		
		@Override
		public void onSelected(int index) {
			if(currentTab != index){
				
				currentTab = index;
				// A new fragment instance is created on every switch, so a tab keeps no state from
				// an earlier visit.
				BaseFragment fragment = null;
				switch (index) {
				case 1:
					fragment = new QuickScanFragment();
					
					break;
				case 2:
					fragment = new BrowserFragment();
					break;
					
				case 3:
					fragment = new WifiFragment();
					break;
				// For any other index, currentTab is still updated but the shown fragment stays.
				default:
					break;
				}
				
				if(fragment != null){
					replaceFragment(fragment, R.id.importbook_fragment_contain_layout);
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imortbook_back_layout:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected final void trackStart() {
		UmengStatistics.onResume(this);
	}

	@Override
	protected final void trackEnd() {
		UmengStatistics.onPause(this);
	}
}
