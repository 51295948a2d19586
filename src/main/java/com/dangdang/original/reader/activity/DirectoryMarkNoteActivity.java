package com.dangdang.original.reader.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.reader.adapter.DmnFragmentPagerAdapter;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.manager.GoToParams;

/**
 * 目录、书签、笔记: three tabs over the open book. Choosing an entry turns the reader to it and
 * returns RESULT_OK, on which the reader reloads its pages.
 */
public class DirectoryMarkNoteActivity extends ReadBaseActivity {

	private ViewPager viewPager;

	private TextView[] tabs;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.activity_dmn);

		findViewById(R.id.activity_dmn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabs = new TextView[] { (TextView) findViewById(R.id.activity_dmn_tab_dir_tv),
				(TextView) findViewById(R.id.activity_dmn_tab_mark_tv),
				(TextView) findViewById(R.id.activity_dmn_tab_note_tv) };
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
		}

		DmnFragmentPagerAdapter adapter = new DmnFragmentPagerAdapter(getSupportFragmentManager());
		// Each fragment loads its list as soon as its view exists.
		adapter.refreshFragments();
		viewPager = (ViewPager) findViewById(R.id.activity_dmn_content_layout);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	/**
	 * Turns the reader to params and closes this screen with RESULT_OK.
	 */
	public final void gotoPage(GoToParams params) {
		DDFunctionManager.getInstance().execute("function.code.gotopage.chapter", params);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void releaseResources() {
	}
}
