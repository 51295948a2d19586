/*
 * Shows the top-level discovery screen. init loads a generic content layout, sets the title bar
 * text and hides its favorite and left buttons. It then puts a FindFragment with no collected flag
 * and no id into the content container. The tracking hooks start and end page statistics through
 * UmengStatistics.
 */
package com.dangdang.original.find;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.find.fragment.FindFragment;
import com.dangdang.original.umeng.UmengStatistics;

/**
 * 发现
 */
public class FindActivity extends OriginalBaseActivity {
    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_content);

        ((TextView) findViewById(R.id.tv_titlebarview_main_title)).setText(R.string.find_title);
        findViewById(R.id.tv_titlebarview_favorite).setVisibility(View.GONE);
        findViewById(R.id.tv_titlebarview_left).setVisibility(View.GONE);

        // Passes false and null where FindDetailActivity passes its entry-time collected flag and
        // discovery id.
        replaceFragment(FindFragment.newInstance(false, null), R.id.content_layout);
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
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Every key is reported as not handled, and super.onKeyDown is never called, so the
        // default Activity key handling does not run for this screen.
        return false;
    }
}
