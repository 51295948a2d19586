package com.dangdang.original.reader.view.impl;

import android.content.Intent;
import android.widget.CompoundButton;

import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.reader.domain.OriginalBook;

class EndPageView$2 implements CompoundButton.OnCheckedChangeListener {
    final EndPageView pageView;

    EndPageView$2(EndPageView view) {
        pageView = view;
    }

    /**
     * Checking the box while logged out opens login and unchecks it. That setChecked(false)
     * re-enters here and stores false on the book. Unchecking is always saved.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                Intent intent = new Intent(pageView.context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pageView.context.startActivity(intent);
                pageView.followCheckBox.setChecked(false);
                return;
            }
        }
        ((OriginalBook) pageView.book).setFollow(isChecked);
    }
}
