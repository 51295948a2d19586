/*
 * Shows one historical subject: the title comes from the EXTRA_SUBJECT_TITLE extra, and the
 * content comes from a StoreSubjectFragment given the EXTRA_SUBJECT_ID value. The page closes when
 * that id is empty.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.store.fragment.StoreSubjectFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 历史专题详情界面
 */
public class StoreHistorySubjectItemActivity extends OriginalBaseActivity implements View.OnClickListener {

    /**
     * Holds no resources of its own, so there is nothing to release.
     */
    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        setContentView(R.layout.history_subject_item_activity);

        String id = getIntent().getStringExtra("EXTRA_SUBJECT_ID");
        String name = getIntent().getStringExtra("EXTRA_SUBJECT_TITLE");

        TextView tvTitle = (TextView) findViewById(R.id.tv_header_title);
        // 45 and 40 dp are converted to pixels for the title's side padding, so the spacing scales
        // with screen density.
        int left = UiUtil.dip2px(this, 45);
        int right = UiUtil.dip2px(this, 40);
        tvTitle.setPadding(left, 0, right, 0);
        tvTitle.setText(name);
        View ivSearch = findViewById(R.id.iv_guest_toolbar_search);
        ivSearch.setVisibility(View.GONE);

        View btnBack = findViewById(R.id.btn_header_back);
        btnBack.setOnClickListener(this);

        // An empty id closes the page; the title and back button were already set up.
        if (TextUtils.isEmpty(id)) {
            finish();
        } else {
            StoreSubjectFragment subjectFragment = new StoreSubjectFragment();
            subjectFragment.setUrl(id);
            // The fragment receives the id through setUrl and fills the R.id.fl container.
            replaceFragment(subjectFragment, R.id.fl);
        }

    }

    @Override
    protected final void trackStart() {
        // Statistics tracking follows the base activity's start and end hooks.
        UmengStatistics.onResume(this);
    }

    @Override
    protected final void trackEnd() {
        UmengStatistics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                finish();
                break;

            default:
                break;
        }
    }

}
