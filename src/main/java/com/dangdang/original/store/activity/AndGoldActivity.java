/*
 * Shows a reward popup in which coin images drop in with staggered animations. Tapping the main
 * coin sends a SpreadCoinsRequest when the user is logged in and opens the login screen otherwise;
 * the handler then shows the granted amount and broadcasts it, or shows the error. Two delayed
 * messages govern leaving: after 2 seconds exit is allowed, and after 10 seconds the page closes
 * unless the coin was tapped. Back-key presses are swallowed until exit is allowed.
 */
package com.dangdang.original.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.AndGoldManager;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.SpreadCoinsRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.zframework.utils.UiUtil;

public class AndGoldActivity extends OriginalBaseActivity {

    RelativeLayout splashLayout, resultLayout;
    ViewGroup rootView;
    /**
     * The amount to request; it is read from the intent in init and defaults to 1.
     */
    int goldCount;
    Context context = this;

    /**
     * Set by the first tap on the main coin; it cancels the 10-second automatic close even when
     * that tap only leads to login.
     */
    boolean clicked = false;
    /**
     * Becomes true 2 seconds after init and gates the back key and the tap-anywhere close.
     */
    boolean exitAllowed = false;

    /**
     * 统一处理网络请求的各种回调动作
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 199: // spread coins request succeeded
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        // This local shadows the field, so the screen and the broadcast show the
                        // server's amount rather than the requested one.
                        int goldCount = (Integer) msg.obj;
                        hideLoading(rootView);
                        splashLayout.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        TextView goldCountTV = (TextView) findViewById(R.id.tv_golds_count);
                        goldCountTV.setText(goldCount + "铃铛");

                        // Other components learn the granted amount through this broadcast and its
                        // "EXTRA_AND_COINS_NUMBER" extra.
                        Intent goldIntent = new Intent("android.original.broadcast.get.gold");
                        goldIntent.putExtra("EXTRA_AND_COINS_NUMBER", goldCount);
                        sendBroadcast(goldIntent);
                    }
                    break;
                case 200: // spread coins request failed
                    if (msg.obj != null && msg.obj instanceof ResultExpCode) {
                        ResultExpCode result = (ResultExpCode) msg.obj;
                        hideLoading(rootView);
                        UiUtil.showToast(TextUtils.isEmpty(result.errorMessage) ? "领取失败" : result.errorMessage);
                        // Only for error code "15821" does the page close and AndGoldManager
                        // record the daily flag; other errors leave the page open after the toast.
                        if ("15821".equals(result.errorCode)) {
                            finish();
                            AndGoldManager.getInstance().setOverCountToday(true);
                        }
                    }
                    break;
                case 2: // allow the user to close the page
                    exitAllowed = true;
                    break;
                case 1: // close the page if nothing was clicked
                    if (!clicked) closeActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private ImageView coinView1, coinView2, coinView3, coinView4, coinView5, coinView6, coinView7, coinView8, coinView9, coinView10;

    @Override
    protected final void releaseResources() {
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        goldCount = getIntent().getIntExtra("EXTRA_AND_GOLD_COUNT", 1);
        setContentView(R.layout.activity_and_gold);
        // The decor view serves as the parent for the loading overlay shown while the request
        // runs.
        rootView = (ViewGroup) getWindow().getDecorView();
        splashLayout = (RelativeLayout) findViewById(R.id.rl_golds_splash);
        coinView1 = (ImageView) findViewById(R.id.img_click_view);
        coinView2 = (ImageView) findViewById(R.id.img_coin_2);
        coinView3 = (ImageView) findViewById(R.id.img_coin_3);
        coinView4 = (ImageView) findViewById(R.id.img_coin_4);
        coinView5 = (ImageView) findViewById(R.id.img_coin_5);
        coinView6 = (ImageView) findViewById(R.id.img_coin_6);
        coinView7 = (ImageView) findViewById(R.id.img_coin_7);
        coinView8 = (ImageView) findViewById(R.id.img_coin_8);
        coinView9 = (ImageView) findViewById(R.id.img_coin_9);
        coinView10 = (ImageView) findViewById(R.id.img_coin_10);
        resultLayout = (RelativeLayout)findViewById(R.id.rl_show_gotten_golds);

        // Each offset delays one coin; coin 3, for example, starts at 100 ms and lands at 1600 ms
        // given the 1500 ms duration.
        coinView1.startAnimation(createDropAnimation(0, new AccelerateInterpolator()));
        coinView2.startAnimation(createDropAnimation(50, new AccelerateInterpolator()));
        coinView3.startAnimation(createDropAnimation(100, new AccelerateInterpolator()));
        coinView4.startAnimation(createDropAnimation(80, new AccelerateInterpolator()));
        coinView5.startAnimation(createDropAnimation(70, new AccelerateInterpolator()));
        coinView6.startAnimation(createDropAnimation(110, new AccelerateInterpolator()));
        coinView7.startAnimation(createDropAnimation(120, new AccelerateInterpolator()));
        coinView8.startAnimation(createDropAnimation(60, new AccelerateInterpolator()));
        coinView9.startAnimation(createDropAnimation(20, new AccelerateInterpolator()));
        coinView10.startAnimation(createDropAnimation(40, new AccelerateInterpolator()));

        // Only the splash area and the main coin receive taps here, besides the back button.
        splashLayout.setOnClickListener(clickListener);
        coinView1.setOnClickListener(clickListener);

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        // Message 2 fires at 2 s and message 1 at 10 s; both are handled by the handler above.
        handler.sendEmptyMessageDelayed(2, 2000);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    /**
     * Moves a view from 1000 px above its layout position down to it. fillAfter keeps it at the
     * end position once the animation finishes.
     */
    private static TranslateAnimation createDropAnimation(int time, Interpolator interpolator) {
        TranslateAnimation dropAnimation = new TranslateAnimation(0f, 0f, -1000f, 0f);
        dropAnimation.setDuration(1500);
        dropAnimation.setFillAfter(true);
        dropAnimation.setStartOffset(time);
        dropAnimation.setInterpolator(interpolator);
        return dropAnimation;
    }


    /**
     * 所有的点击事件的处理回调在这里
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_click_view:
                    clicked = true;
                    if (AccountManager.getInstance().isLoggedIn()) {
                        showLoading(rootView, 0);
                        sendRequest(new SpreadCoinsRequest(goldCount, handler));
                    } else {
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                    break;
                case R.id.btn_back:
                    closeActivity();
                    break;
                case R.id.rl_golds_splash:
                    // A tap outside the coin closes the page only after the 2-second delay has
                    // passed.
                    if (exitAllowed) {
                        closeActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final void closeActivity() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the page cannot be left this way during
                // the first 2 seconds.
                if (!exitAllowed) return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
