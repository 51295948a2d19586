/*
 * Hosts one StoreBookListFragment below a title bar and picks how the fragment loads from the
 * intent extras. init sets the title from EXTRA_STRING_TITLE, hides the left button, and passes
 * the type string to either the column factory or the type factory.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.store.fragment.StoreBookListFragment;
import com.dangdang.original.umeng.UmengStatistics;

/**
 * 书城——排行榜 / 栏目书单
 */
public class StoreListActivity extends OriginalBaseActivity implements View.OnClickListener {

    /**
     * EXTRA_STRING_TYPE 为排行类型或栏目编号，EXTRA_BOOLEAN_IS_COLUMNCODE 为 true 时按栏目加载
     */
    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_list_activity_layout);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.left_btn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_mid_btn)).setText(getIntent().getStringExtra("EXTRA_STRING_TITLE"));

        String type = getIntent().getStringExtra("EXTRA_STRING_TYPE");
        StoreBookListFragment fragment;
        // The flag defaults to false when absent, so the type string then goes to
        // newInstanceByType.
        if (getIntent().getBooleanExtra("EXTRA_BOOLEAN_IS_COLUMNCODE", false)) {
            fragment = StoreBookListFragment.newColumnInstance(type);
        } else {
            fragment = StoreBookListFragment.newInstanceByType(type);
        }
        // The fragment is placed into book_list_layout on every init.
        replaceFragment(fragment, R.id.book_list_layout);
    }

    @Override
    protected final void releaseResources() {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
