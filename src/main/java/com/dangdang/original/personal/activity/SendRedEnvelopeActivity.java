/*
 * Lets the user send a gift to the customer in the "worship" record, either as lucky bags (mode 1,
 * counted by AccountManager's lot times) or as virtual coins (mode 2, the account's main balance).
 * A text watcher normalizes the typed amount and then calls updateBagState or updateBellState.
 * These show a buy or recharge prompt with the shortfall whenever the amount exceeds what is held.
 * Confirm sends a TransferAccountRequest whose reply reaches resultHandler. The recharge broadcast
 * and the result of the bag-buying screen keep AccountManager's stored counts current for the
 * prompts.
 */
package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.request.TransferAccountRequest;
import com.dangdang.original.personal.domain.WorshipRecord;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDButton;
import com.dangdang.zframework.view.DDEditText;
import com.dangdang.zframework.view.DDTextView;

public class SendRedEnvelopeActivity extends OriginalBaseActivity {

    /**
     * 1 means lucky bags and 2 means virtual coins. It stays 0 until onChangeType sets it, which
     * init does at once.
     */
    int mode;
    /**
     * Amount of the last submitted request; resultHandler deducts exactly this after a reply with
     * what 120.
     */
    int amount;

    /**
     * Main balance as last read by updateBellState; confirmSendRedEnvelope checks coin amounts
     * against this cached copy.
     */
    private int balance;
    private WorshipRecord worshipRecord;

    DDButton mBellButton;
    DDButton mBagButton;
    LinearLayout mModeButtonLayout;
    DDTextView mLeftTv;
    DDTextView mBalanceTv;
    DDEditText mCountEt;
    DDEditText mMessageEt;
    DDButton mBuyLuckyButton;
    DDButton mRechargeButton;
    DDTextView mRechargePromptTv;

    RelativeLayout mRoot;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(2130903050);

        // Must follow setContentView, so the injector can find the layout's views.
        ButterKnife.inject(this);

        // The screen opens in virtual-coin mode.
        onChangeType(mBellButton);
        mCountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = mCountEt.getText().toString().trim();
                // A leading zero is cut one character at a time. Because setText fires this
                // watcher again, "007" becomes "07" and then "7" before the state is refreshed on
                // the final pass.
                if (!TextUtils.isEmpty(input) && input.startsWith("0")) {
                    String newString = input.substring(1, input.length());
                    mCountEt.setText(newString);
                    mCountEt.setSelection(mCountEt.getText().length());
                } else if (input.length() > 7) {
                    // Input longer than seven characters is cut to its first seven, so a numeric
                    // count stays at most 9,999,999. The re-entrant pass then refreshes the state.
                    String newString = input.substring(0, 7);
                    mCountEt.setText(newString);
                    mCountEt.setSelection(7);
                } else {
                    // Reached only when the text was left unchanged, so each edit refreshes the
                    // prompt once.
                    if (mode == 1) {
                        updateBagState();
                    } else if (mode == 2) {
                        updateBellState();
                    }
                }
            }
        });

        // Read once here; confirmSendRedEnvelope takes the recipient's customer id from it.
        worshipRecord = (WorshipRecord) getIntent().getSerializableExtra("worship");

        // Only the app's own broadcasts reach it: from API 33 it is not exported, below that it
        // requires the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(rechargeReceiver, new IntentFilter("android.original.broadcast.recharge_success"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rechargeReceiver, new IntentFilter("android.original.broadcast.recharge_success"),
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }


    private int getInputCount() {
        return StringUtil.parseInt(mCountEt.getText().toString().trim(), 0);
    }

    final void updateBagState() {
        int left = AccountManager.getInstance().getLotTimes();
        mLeftTv.setText(getString(2131231250, left));
        int count = getInputCount();
        // When the typed count exceeds the bags held, the buy button and a prompt with the
        // shortfall appear. For example, 3 bags left and 5 typed gives a shortfall of 2.
        if (count > left) {
            mBuyLuckyButton.setVisibility(View.VISIBLE);
            mRechargePromptTv.setText(String.format(getString(2131230931), (count - left)));
        } else {
            mBuyLuckyButton.setVisibility(View.GONE);
            mRechargePromptTv.setText("");
        }
    }

    final void updateBellState() {
        // Re-read on every call, so both the text and the cached balance follow AccountManager.
        balance = AccountManager.getInstance().getUser().getMainBalance();

        SpannableStringBuilder amountText = new SpannableStringBuilder();
        final String prefix = getString(2131231027);
        final String balanceText = String.valueOf(balance);
        final String suffix = getString(2131231196);
        amountText
                .append(prefix)
                .append(balanceText)
                .append(suffix);
        // Both spans cover only the balance digits, from the end of the prefix to the start of the
        // suffix. With a 4-character prefix and a balance of 120, they span characters 4 to 7,
        // making the number red and bold.
        amountText.setSpan(new ForegroundColorSpan(0xFFFF0000),
                prefix.length(),
                prefix.length() + balanceText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        amountText.setSpan(new StyleSpan(Typeface.BOLD),
                prefix.length(),
                prefix.length() + balanceText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mBalanceTv.setText(amountText);

        // Same comparison as for bags: typing 150 against a balance of 120 shows the recharge
        // button and a prompt with 30.
        int input = getInputCount();
        if (input > balance) {
            mRechargeButton.setVisibility(View.VISIBLE);
            mRechargePromptTv.setText(String.format(getString(2131230930), (input - balance)));
        } else {
            mRechargeButton.setVisibility(View.GONE);
            mRechargePromptTv.setText("");
        }
    }

    private BroadcastReceiver rechargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.original.broadcast.recharge_success".equals(intent.getAction())) {
                // Missing extras default to 0. Both balances are saved even in bag mode, but only
                // coin mode redraws.
                int mainBalance = intent.getIntExtra("mainBalance", 0);
                int subBalance = intent.getIntExtra("subBalance", 0);
                // 更新金额
                AccountManager.getInstance().saveBalances(mainBalance, subBalance);
                if (mode == 2) {
                    updateBellState();
                }
            }
        }
    };

    @Override
    protected final void releaseResources() {
        unregisterReceiver(rechargeReceiver);
    }

    protected void close() {
        finish();
    }

    protected void confirmSendRedEnvelope() {
        amount = getInputCount();
        // The limit is the current lot times in bag mode but the cached balance in coin mode. For
        // example, 4 bags typed with 3 held shows the toast and sends nothing.
        if (amount > (mode == 1 ? AccountManager.getInstance().getLotTimes() : balance)) {
            showToast(getString(2131231351));
        } else {
            showLoading(mRoot, 0);
            String message = mMessageEt.getText().toString();
            // The loading overlay on mRoot stays until resultHandler handles a reply with what 119
            // or 120.
            sendRequest(new TransferAccountRequest(worshipRecord.getCustId(), mode, amount,
                    message, resultHandler));
        }
    }

    protected void jumpToBuyLuckyActivity() {
        startActivityForResult(new Intent(this, BuyLuckyBagActivity.class), 0);
    }

    protected void jumpToChargeActivity() {
        startActivity(new Intent(this, PersonalRechargeActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bag-buying screen is started for a result in this activity, so the request code
        // is not checked.
        if (resultCode == RESULT_OK) {
            // 幸运袋数量修改
            int bag = data.getIntExtra("count", 0);
            // Bought bags are added to the stored count, and the coins spent are taken from the
            // main balance while the sub balance is kept. For example, 2 bags plus 5 bought gives
            // 7, and 100 coins with 30 consumed gives 70.
            int old = AccountManager.getInstance().getLotTimes();
            AccountManager.getInstance().saveLotTimes(bag + old);

            // 虚拟金币数量修改
            old = AccountManager.getInstance().getUser().getMainBalance();
            int sub = AccountManager.getInstance().getUser().getSubBalance();
            int consumed = data.getIntExtra("balanceConsumed", 0);
            AccountManager.getInstance().saveBalances(old - consumed, sub);

            updateBagState();
        }
    }

    protected void onChangeType(View view) {
        // Clicks from any other view leave the mode and buttons unchanged.
        if (view.getId() == R.id.send_red_envelope_bag_button) {
            // 幸运袋
            mBagButton.setSelected(true);
            mBellButton.setSelected(false);
            mBalanceTv.setVisibility(View.GONE);
            mLeftTv.setVisibility(View.VISIBLE);
            mRechargeButton.setVisibility(View.GONE);
            mode = 1;
            updateBagState();
        } else if (view.getId() == R.id.send_red_envelope_bell_button) {
            // 虚拟金币
            mBagButton.setSelected(false);
            mBellButton.setSelected(true);
            mBalanceTv.setVisibility(View.VISIBLE);
            mLeftTv.setVisibility(View.GONE);
            mBuyLuckyButton.setVisibility(View.GONE);
            // The recharge button is shown on switching to coins, then updateBellState hides it
            // again if the typed amount is within the balance.
            mRechargeButton.setVisibility(View.VISIBLE);
            mode = 2;
            updateBellState();
        }
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This reply hides the loading overlay, shows a toast and closes the screen
                // without changing any stored count.
                case 119:
                    // 所送礼金
                    hideLoading(mRoot);
                    UiUtil.showToast(2131231254);
                    finish();
                    break;
                // This reply deducts the sent amount from the store of the current mode, bags from
                // lot times and coins from the main balance, before closing.
                case 120:
                    hideLoading(mRoot);
                    UiUtil.showToast(2131231253);
                    // 扣除已送出的数量
                    if (mode == 1) {
                        int bagNum = AccountManager.getInstance().getLotTimes();
                        AccountManager.getInstance().saveLotTimes(bagNum - amount);
                    } else if (mode == 2) {
                        int main = AccountManager.getInstance().getUser().getMainBalance();
                        int sub = AccountManager.getInstance().getUser().getSubBalance();
                        AccountManager.getInstance().saveBalances(main - amount, sub);
                    }
                    finish();
                    break;
                // Any other message leaves the loading overlay on screen and the activity open.
                default:
                    break;
            }
        }
    };
}
