/*
 * Lets the user reward a book with coins. Preset amount buttons fill the input, the reward button
 * parses it and sends one RewardRequest, and the handler ends the loading state. On success the
 * activity finishes with RESULT_OK; on failure it shows an error toast. The sending flag blocks a
 * second request until the handler has run. The balance shown is the sum of the logged-in user's
 * two balances, read once in init.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.RewardRequest;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 打赏一本书：选或填书币数，用余额支付。打赏成功返回 RESULT_OK，详情页据此刷新打赏榜。
 */
public class StoreBookDetailRewardActivity extends OriginalBaseActivity implements View.OnClickListener {

    /** 三个预设的打赏书币数 */
    private static final int[] AMOUNTS = {100, 500, 1000};
    /**
     * Parallel to AMOUNTS: the view at index i shows and fills in AMOUNTS[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] AMOUNT_VIEW_IDS = {R.id.reward_coin_tv_1, R.id.reward_coin_tv_2, R.id.reward_coin_tv_3};

    private String saleId;
    private ViewGroup rootView;
    private EditText amountInput;
    /**
     * Set from the moment a request is sent until the handler gets a reply; reward() ignores taps
     * while it is true.
     */
    private boolean sending;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_book_detail_reward_activity);
        saleId = getIntent().getStringExtra("EXTRA_SALEID");
        rootView = (ViewGroup) findViewById(R.id.reward_detail_layout);
        amountInput = (EditText) findViewById(R.id.reward_coin_input_et);
        for (int i = 0; i < AMOUNTS.length; i++) {
            TextView amountView = (TextView) findViewById(AMOUNT_VIEW_IDS[i]);
            amountView.setText(getString(R.string.store_reward_coins, AMOUNTS[i]));
            amountView.setOnClickListener(this);
        }
        PersonalUser user = AccountManager.getInstance().getUser();
        // With no logged-in user the balance shows 0; otherwise it is main plus sub balance, e.g.
        // 300 + 50 shows 350.
        int balance = user == null ? 0 : user.getMainBalance() + user.getSubBalance();
        ((TextView) findViewById(R.id.reward_balance_tv)).setText(getString(R.string.store_reward_balance, balance));
        findViewById(R.id.reward_iv).setOnClickListener(this);
        findViewById(R.id.btn_header_back).setOnClickListener(this);
    }

    private void reward() {
        if (sending || ClickUtil.isFastClick()) {
            return;
        }
        long amount = StringUtil.parseLong(amountInput.getText().toString().trim());
        // Zero or negative amounts get a toast and return early, so loading and the sending flag
        // are only set for a positive amount.
        if (amount <= 0) {
            UiUtil.showToast(R.string.store_reward_amount_empty);
            return;
        }
        sending = true;
        showLoading(rootView, 0);
        sendRequest(new RewardRequest(saleId, amount, handler));
    }

    /**
     * Clears loading and the sending flag for every message. Message 133 carries the rewarded
     * amount as a Long for the success toast, and 134 carries a ResultExpCode.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading(rootView);
            sending = false;
            switch (msg.what) {
                case 133:
                    UiUtil.showToast(getString(R.string.store_reward_success, (Long) msg.obj));
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 134:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    // Error code 18001 gets its own balance toast; other errors show the server
                    // message, or the generic http_card_3 string when that is empty.
                    if ("18001".equals(error.errorCode)) {
                        UiUtil.showToast(R.string.gold_and_coins_balance_not_enough);
                    } else {
                        UiUtil.showToast(TextUtils.isEmpty(error.errorMessage) ? getString(R.string.http_card_3) : error.errorMessage);
                    }
                    break;
            }
        }
    };

    @Override
    protected final void releaseResources() {
        // Drops pending replies so none reaches the views after release.
        handler.removeCallbacksAndMessages(null);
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_header_back) {
            finish();
        } else if (id == R.id.reward_iv) {
            reward();
        } else {
            // Tapping a preset writes its amount into the input and moves the cursor to the end,
            // e.g. the second view sets "500"; the user can still edit it before tapping reward.
            for (int i = 0; i < AMOUNT_VIEW_IDS.length; i++) {
                if (id == AMOUNT_VIEW_IDS[i]) {
                    amountInput.setText(String.valueOf(AMOUNTS[i]));
                    amountInput.setSelection(amountInput.getText().length());
                }
            }
        }
    }
}
