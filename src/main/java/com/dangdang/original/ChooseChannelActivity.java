/*
 * Lets a first-time user pick one of two book channels and then moves on to the main screen. A
 * click on either button records the choice in OriginalConfigManager and logs a statistics event.
 * It then applies the book preset on a worker thread. When that finishes, the worker signals the
 * main-thread handler, which loads the shelf, opens OriginalMainActivity and closes this screen.
 */
package com.dangdang.original;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.preset.BooksPreset;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.umeng.UmengStatistics;

public class ChooseChannelActivity extends OriginalBaseActivity {

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle data) {
        super.init(data);

        setContentView(R.layout.main_choose_book_channel);

        // Both buttons share one listener, which tells them apart by view id.
        findViewById(R.id.male).setOnClickListener(clickListener);
        findViewById(R.id.female).setOnClickListener(clickListener);
    }

    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.female:
                OriginalConfigManager manager = OriginalConfigManager.getInstance();
                // The choice is marked done before the channel is saved, so GuideActivity skips
                // this screen on later starts.
                manager.markFirstChooseChannelDone();
                manager.saveChannelType("VP");
                UmengStatistics.recordEvent(ChooseChannelActivity.this, "dd_store_girl");
                // The preset is applied off the main thread, and the handler is signalled only
                // after apply() returns.
                new Thread() {
                    public void run() {
                        BooksPreset preset = new BooksPreset(ChooseChannelActivity.this);
                        preset.apply();
                        handler.sendEmptyMessage(0);
                    }
                }.start();
                break;
            // Same sequence as the female branch, but it saves channel type "NP" and logs a
            // different event tag.
            case R.id.male:
                OriginalConfigManager manage = OriginalConfigManager.getInstance();
                manage.markFirstChooseChannelDone();
                manage.saveChannelType("NP");
                UmengStatistics.recordEvent(ChooseChannelActivity.this, "dd_store_boy");
                new Thread() {
                    public void run() {
                        BooksPreset preset = new BooksPreset(ChooseChannelActivity.this);
                        preset.apply();
                        handler.sendEmptyMessage(0);
                    }
                }.start();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and can start activities; the
     * message content is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            ShelfUtil util = ShelfUtil.getInstance(getApplication());
            util.getBooks();

            // Reuses the incoming intent, so any extras passed to this screen reach
            // OriginalMainActivity.
            Intent intent = getIntent();
            intent.setClass(ChooseChannelActivity.this, OriginalMainActivity.class);
            startActivity(intent);

            finish();
        };
    };

}
