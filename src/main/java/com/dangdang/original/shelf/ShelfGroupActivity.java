/*
 * Hosts a ShelfGroupFragment for one shelf group and sets it up from the intent extras before
 * attaching it to content_layout. init reads the group index, the edit flag and, in edit mode, an
 * edit type, and passes them to the fragment in one call. The finish button and the back key both
 * go to the fragment's finishSelect rather than closing the activity directly.
 */
package com.dangdang.original.shelf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.fragment.ShelfGroupFragment;
import com.dangdang.original.umeng.UmengStatistics;

public class ShelfGroupActivity extends OriginalBaseActivity implements View.OnClickListener {
    /**
     * Group position taken from the "index" extra; 0 when the extra is absent.
     */
    private int index;
    private boolean editMode;
    private EditType editType;
    private ShelfGroupFragment fragment;

    @Override
    protected final void releaseResources() {
        this.fragment = null;
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.shelf_group_activity);

        findViewById(R.id.finish_button).setOnClickListener(this);
        this.index = getIntent().getIntExtra("index", 0);
        this.editMode = getIntent().getBooleanExtra("edit_mode", false);
        // editType stays null unless edit_mode is true; a missing edit_type or a value of 1 gives
        // EDIT_BOOK, and any other value gives FOLLOW_BOOK.
        if (this.editMode) {
            if (getIntent().getIntExtra("edit_type", 1) == 1) {
                this.editType = EditType.EDIT_BOOK;
            } else {
                this.editType = EditType.FOLLOW_BOOK;
            }
        }
        this.fragment = new ShelfGroupFragment();
        // The group state is set before replaceFragment attaches the fragment.
        this.fragment.setGroupState(this.index, this.editMode, this.editType);
        replaceFragment(this.fragment, R.id.content_layout);
    }

    @Override
    protected final void trackStart() {
        UmengStatistics.onResume(this);
    }

    @Override
    protected final void trackEnd() {
        UmengStatistics.onPause(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_button:
                this.fragment.finishSelect();
                return;
            default:
                return;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Key code 4 is KEYCODE_BACK. Only a first, non-repeated back press is consumed and sent
        // to finishSelect. Every other key returns false without reaching the superclass handler.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            this.fragment.finishSelect();
            ret = true;
        }
        return ret;
    }
}
