/*
 * Lets the user pick one of three server environments (test, staging, online), highlights the
 * active one in red and switches to the tapped one. init wires the three entries and the title
 * back button to one shared click listener, then colors the entries from the environment stored by
 * OriginalConfigManager. Tapping an entry marks the bookstore-reset guide tag as shown, saves the
 * choice, updates OriginalConfig's static currentEnv and both API URL fields, and closes the
 * screen. The lasting effect of a switch is this stored value plus those static fields.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.OriginalConfigManager;

/**
 * 切换服务器环境
 */
public class SwitchEnvironmentActivity extends OriginalBaseActivity {

    private TextView firstEnvTextView;
    private TextView secondEnvTextView;
    private TextView thirdEnvTextView;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_original_switch_environment);
        firstEnvTextView = (TextView) findViewById(R.id.tv_test_env);
        secondEnvTextView = (TextView) findViewById(R.id.tv_staging_env);
        thirdEnvTextView = (TextView) findViewById(R.id.tv_online_env);

        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText("切换环境");
        // The shared title bar layout includes segment tabs that this screen does not use, so they
        // are hidden.
        View tabsLayout = findViewById(R.id.title_segment_tabs);
        tabsLayout.setVisibility(View.GONE);

        // Colors come from the stored environment, so reopening the screen shows the last saved
        // choice in red.
        refreshTextColors();

        findViewById(R.id.title_back_button).setOnClickListener(clickListener);
        firstEnvTextView.setOnClickListener(clickListener);
        secondEnvTextView.setOnClickListener(clickListener);
        thirdEnvTextView.setOnClickListener(clickListener);

    }

    @Override
    protected final void releaseResources() {

    }


    /**
     * 设置当前环境选择项的颜色为红色
     */
    final void refreshTextColors() {
        // The three checks are independent: the entry whose constant equals the stored value turns
        // red and the rest get the normal color. If the stored value matches none of the three
        // constants, all entries stay normal.
        String temp_currentEnv = OriginalConfigManager.getInstance().getEnvironment();
        if (OriginalConfig.testEnv.equals(temp_currentEnv)) {
            firstEnvTextView.setTextColor(getResources().getColor(R.color.text_red_view_click));
        } else {
            firstEnvTextView.setTextColor(getResources().getColor(R.color.text_confirm_view_color));
        }
        if (OriginalConfig.stagingEnv.equals(temp_currentEnv)) {
            secondEnvTextView.setTextColor(getResources().getColor(R.color.text_red_view_click));
        } else {
            secondEnvTextView.setTextColor(getResources().getColor(R.color.text_confirm_view_color));
        }
        if (OriginalConfig.onlineEnv.equals(temp_currentEnv)) {
            thirdEnvTextView.setTextColor(getResources().getColor(R.color.text_red_view_click));
        } else {
            thirdEnvTextView.setTextColor(getResources().getColor(R.color.text_confirm_view_color));
        }
    }

    /**
     * One listener serves all four views and branches on the view id; any other id matches no case
     * and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back_button:
                    finish();
                    break;
                case R.id.tv_test_env:
                    // Each environment branch runs the same steps in the same order: mark the
                    // guide tag, recolor, save, set currentEnv, rebuild both API URLs, then
                    // finish.
                    FirstGuideManager.getInstance().markGuidesShown(new FirstGuideManager.FirstGuideTag[]{
                            FirstGuideManager.FirstGuideTag.IS_RESET_BOOKSTORE_HTML});
                    refreshTextColors();
                    //保存环境
                    OriginalConfigManager.getInstance().saveEnvironment(OriginalConfig.testEnv);
                    OriginalConfig.currentEnv = OriginalConfig.testEnv;
                    // Both URLs are rebuilt only after currentEnv has been assigned, each joining
                    // the host returned at that moment with a fixed path that ends in '?'.
                    OriginalConfig.mediaApiUrl = OriginalConfig.getMediaHost() + "/media/api.go?";
                    OriginalConfig.mobileApiUrl = OriginalConfig.getMobileHost() + "/mobile/api2.do?";
                    // The screen closes right after the switch; the new values stay in
                    // OriginalConfig's static fields after it is gone.
                    finish();
                    break;
                case R.id.tv_staging_env:
                    FirstGuideManager.getInstance().markGuidesShown(new FirstGuideManager.FirstGuideTag[]{
                            FirstGuideManager.FirstGuideTag.IS_RESET_BOOKSTORE_HTML});
                    refreshTextColors();
                    //保存环境
                    OriginalConfigManager.getInstance().saveEnvironment(OriginalConfig.stagingEnv);
                    OriginalConfig.currentEnv = OriginalConfig.stagingEnv;
                    OriginalConfig.mediaApiUrl = OriginalConfig.getMediaHost() + "/media/api.go?";
                    OriginalConfig.mobileApiUrl = OriginalConfig.getMobileHost() + "/mobile/api2.do?";
                    finish();
                    break;
                case R.id.tv_online_env:
                    FirstGuideManager.getInstance().markGuidesShown(new FirstGuideManager.FirstGuideTag[]{
                            FirstGuideManager.FirstGuideTag.IS_RESET_BOOKSTORE_HTML});
                    refreshTextColors();
                    //保存环境
                    OriginalConfigManager.getInstance().saveEnvironment(OriginalConfig.onlineEnv);
                    OriginalConfig.currentEnv = OriginalConfig.onlineEnv;
                    OriginalConfig.mediaApiUrl = OriginalConfig.getMediaHost() + "/media/api.go?";
                    OriginalConfig.mobileApiUrl = OriginalConfig.getMobileHost() + "/mobile/api2.do?";
                    finish();
                    break;
            }
        }
    };

}
