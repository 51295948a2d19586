/*
 * Shows every book a user has rewarded. init sets up the title bar, reads the user id from the
 * intent and passes a StoreBookListFragment built for that id to replaceFragment.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.store.fragment.StoreBookListFragment;
import com.dangdang.original.umeng.UmengStatistics;

/** 书城——我的全部打赏 */
public class StoreUserRewardBookActivity extends OriginalBaseActivity implements View.OnClickListener {
    @Override
    protected final void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.store_list_activity_layout);
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        findViewById(R.id.left_btn).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_mid_btn)).setText(R.string.store_user_reward);
        // getStringExtra returns null when EXTRA_CUSTOM_ID was not put on the intent, and that
        // null is passed on unchanged.
        String uid = getIntent().getStringExtra("EXTRA_CUSTOM_ID");
        StoreBookListFragment fragment = StoreBookListFragment.newUserRewardsInstance(uid);
        replaceFragment(fragment, 2131362676);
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
        // Only the title back button has this listener, so it is the only case handled.
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
