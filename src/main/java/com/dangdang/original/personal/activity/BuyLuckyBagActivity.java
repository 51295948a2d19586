/*
 * Screen for buying one of three lucky bags with the user's main balance. init inflates the
 * layout, binds views, registers a recharge broadcast receiver and asks for bag info.
 * RequestResultHandler fills the three options from reply 227, preselects the first and shows the
 * balance. Selecting an option calls refreshRechargePrompt, which shows either the buy button or,
 * when the balance is short, a recharge button and the missing amount. buyLuckyBag sends a
 * purchase request whose 175 or 176 reply finishes with a result or shows a toast.
 * RechargeReceiver refreshes the balance after a recharge.
 */
package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.network.request.GetBuyLuckyBagShowVoRequest;
import com.dangdang.original.store.domain.BuyLuckyBagShowVo;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

public class BuyLuckyBagActivity extends OriginalBaseActivity {
    // 由 BuyLuckyBagActivity$$ViewInjector 注入
    RelativeLayout mRootView;
    DDTextView mBalanceTv;
    DDTextView mBuyLuckyBagTv1;
    DDTextView mBuyLuckyBagTv2;
    DDTextView mBuyLuckyBagTv3;
    DDTextView mRechargePromptTv;
    DDImageView mBuyLuckyBagIv;
    LinearLayout mDialogBuyLuckySelect1;
    LinearLayout mDialogBuyLuckySelect2;
    LinearLayout mDialogBuyLuckySelect3;
    DDTextView mBuyLuckyBagIv1;
    DDTextView mBuyLuckyBagIv2;
    DDTextView mBuyLuckyBagIv3;
    DDImageView mRechargeIv;

    /**
     * Stays null until reply 227 brings exactly three bags or an option is clicked; it is taken
     * from the clicked view's tag.
     */
    BuyLuckyBagShowVo selectedBag;

    @Override
    protected final void releaseResources() {
        // Pairs with the registerReceiver call in init.
        this.unregisterReceiver(rechargeReceiver);
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(2130903043);
        // Must follow setContentView, because the lookups search the layout just set.
        ButterKnife.inject(this);
        // The same text goes on all three options; a different string resource is used when
        // isNpChannel is true.
        String scene = getString(2131230941);
        if (OriginalConfigManager.getInstance().isNpChannel()) {
            scene = getString(2131230940);
        }
        mBuyLuckyBagIv1.setText(scene);
        mBuyLuckyBagIv2.setText(scene);
        mBuyLuckyBagIv3.setText(scene);
        IntentFilter rechargeFilter = new IntentFilter("android.original.broadcast.recharge_success");
        // The overload that takes a flag exists from API 33. Not exporting the receiver, or below
        // API 33 requiring the app's signature permission, keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(rechargeReceiver, rechargeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rechargeReceiver, rechargeFilter,
                    getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // 获取礼包展示信息
        GetBuyLuckyBagShowVoRequest request = new GetBuyLuckyBagShowVoRequest(handler);
        // The reply is handled by RequestResultHandler under message 227.
        sendRequest(request);
    }

    /**
     * Holds the activity so that the static nested receiver can update its views and the selected
     * bag's prompt.
     */
    private BroadcastReceiver rechargeReceiver = new RechargeReceiver(this);

    private Handler handler = new RequestResultHandler(this);

    /**
     * Does nothing while no bag is selected. A balance equal to the price counts as enough. For
     * example, a balance of 30 and a price of 50 show the prompt with 20 between the two strings,
     * hide the buy button and show the recharge button. INVISIBLE keeps the prompt's space in the
     * layout, while the buttons swap with GONE.
     */
    final void refreshRechargePrompt() {
        if (selectedBag == null) {
            return;
        }
        int mainBalance = AccountManager.getInstance().getUser().getMainBalance();
        if (mainBalance < selectedBag.getPrizePrice()) {
            mRechargePromptTv.setVisibility(View.VISIBLE);
            mRechargePromptTv.setText(getString(2131231039) +
                    (selectedBag.getPrizePrice() - mainBalance) +
                    getString(2131231196));

            mBuyLuckyBagIv.setVisibility(View.GONE);
            mRechargeIv.setVisibility(View.VISIBLE);
        } else {
            mRechargePromptTv.setVisibility(View.INVISIBLE);
            mBuyLuckyBagIv.setVisibility(View.VISIBLE);
            mRechargeIv.setVisibility(View.GONE);
        }
    }

    protected void buyLuckyBag() {
        // Expects selectedBag to be set. Only its activity id is sent, as a string, and the
        // loading shown here is hidden in the 175 and 176 branches of the handler.
        int activityId = selectedBag.getActivityId();
        showLoading(mRootView, 0);
        BuyMediaRequest buyMediaRequest = new BuyMediaRequest(5, "", "", "", String.valueOf(activityId), handler);
        sendRequest(buyMediaRequest);
    }

    protected void onSelectBag(View view) {
        // All three options are cleared first, so at most one stays selected. An option clicked
        // before reply 227 has no tag, which makes selectedBag null and leaves the prompt
        // unchanged.
        mDialogBuyLuckySelect1.setSelected(false);
        mDialogBuyLuckySelect2.setSelected(false);
        mDialogBuyLuckySelect3.setSelected(false);
        selectedBag = (BuyLuckyBagShowVo) view.getTag();
        switch (view.getId()) {
            case R.id.dialog_buylucky_select1:
                mDialogBuyLuckySelect1.setSelected(true);
                break;
            case R.id.dialog_buylucky_select2:
                mDialogBuyLuckySelect2.setSelected(true);
                break;
            case R.id.dialog_buylucky_select3:
                mDialogBuyLuckySelect3.setSelected(true);
                break;
        }
        refreshRechargePrompt();
    }

    protected void goToRecharge() {
        // The recharge itself happens in another activity; the new balance comes back through the
        // recharge_success broadcast handled by RechargeReceiver.
        Intent intent = new Intent(this, PersonalRechargeActivity.class);
        startActivity(intent);
    }

    protected void close() {
        finish();
    }

    /**
     * On a recharge_success broadcast it saves both balances from the intent extras, defaulting to
     * 0 when an extra is absent. It then rebuilds the balance text from the saved main balance and
     * rechecks whether the selected bag is affordable.
     */
    static class RechargeReceiver extends BroadcastReceiver{
        final BuyLuckyBagActivity activity;

        RechargeReceiver(BuyLuckyBagActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("android.original.broadcast.recharge_success".equals(intent.getAction()))
            {
                int mainBalance = intent.getIntExtra("mainBalance", 0);
                int subBalance = intent.getIntExtra("subBalance", 0);
                AccountManager.getInstance().saveBalances(mainBalance, subBalance);
                // 余额变化后刷新余额显示
                int balance = AccountManager.getInstance().getUser().getMainBalance();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String label = this.activity.getString(2131230932);
                String balanceText = String.valueOf(balance);
                String unit = this.activity.getString(2131231196);
                builder.append(label).append(balanceText).append(unit);
                // Both spans cover only the digits. For example, a label 8 characters long and a
                // balance of 120 give spans from 8 to 11.
                builder.setSpan(new ForegroundColorSpan(-65536), label.length(), label.length() + balanceText.length(), 34);
                builder.setSpan(new StyleSpan(1), label.length(), label.length() + balanceText.length(), 34);
                this.activity.mBalanceTv.setText(builder);
                // The new balance may now cover the selected bag.
                this.activity.refreshRechargePrompt();
            }
        }
    }

    /**
     * Static nested handler holding the activity; it routes request replies to the view updates
     * they need.
     */
    static class RequestResultHandler extends Handler{
        final BuyLuckyBagActivity activity;

        RequestResultHandler(BuyLuckyBagActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);

            switch (message.what)
            {
                case 175:
                    // A late reply to a screen already closing is ignored, so its views are not
                    // touched.
                    if (this.activity.isFinishing()) {
                        return;
                    }
                    this.activity.hideLoading(this.activity.mRootView);
                    UiUtil.showToast(2131230913);
                    Intent intent = new Intent();
                    // The result intent carries the bought bag's prize quantity and price, read
                    // from selectedBag before finishing.
                    intent.putExtra("count", this.activity.selectedBag.getPrizeQuantity());
                    intent.putExtra("balanceConsumed", this.activity.selectedBag.getPrizePrice());
                    this.activity.setResult(-1, intent);
                    this.activity.finish();
                    break;
                case 176:
                    if (this.activity.isFinishing()) {
                        return;
                    }
                    this.activity.hideLoading(this.activity.mRootView);
                    UiUtil.showToast(2131230914);
                    return;
                case 227:
                    // Reply 227 brings the bag list in obj and the main and sub balances in arg1
                    // and arg2.
                    List bags = (List)message.obj;
                    int mainBalance = message.arg1;
                    int subBalance = message.arg2;
                    AccountManager.getInstance().saveBalances(mainBalance, subBalance);
                    // The options are filled and tagged only when exactly three bags arrive.
                    // Otherwise nothing is selected, but the balances are still saved and shown
                    // below.
                    if (bags.size() == 3) {
                        String priceUnit = this.activity.getString(2131231196);
                        this.activity.mBuyLuckyBagTv1.setText(((BuyLuckyBagShowVo)bags.get(0)).getPrizePrice() + priceUnit);
                        this.activity.mDialogBuyLuckySelect1.setTag(bags.get(0));
                        this.activity.mBuyLuckyBagTv2.setText(((BuyLuckyBagShowVo)bags.get(1)).getPrizePrice() + priceUnit);
                        this.activity.mDialogBuyLuckySelect2.setTag(bags.get(1));
                        this.activity.mBuyLuckyBagTv3.setText(((BuyLuckyBagShowVo)bags.get(2)).getPrizePrice() + priceUnit);
                        this.activity.mDialogBuyLuckySelect3.setTag(bags.get(2));
                        // Marking the first option selected keeps the highlight in step with
                        // selectedBag, so the prompt is correct before any click.
                        this.activity.mDialogBuyLuckySelect1.setSelected(true);
                        this.activity.selectedBag = ((BuyLuckyBagShowVo)bags.get(0));
                        this.activity.refreshRechargePrompt();
                    }
                    // 余额变化后刷新余额显示
                    int balance = AccountManager.getInstance().getUser().getMainBalance();
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    String label = this.activity.getString(2131230932);
                    String balanceText = String.valueOf(balance);
                    String unit = this.activity.getString(2131231196);
                    builder.append(label).append(balanceText).append(unit);
                    builder.setSpan(new ForegroundColorSpan(-65536), label.length(), label.length() + balanceText.length(), 34);
                    builder.setSpan(new StyleSpan(1), label.length(), label.length() + balanceText.length(), 34);
                    this.activity.mBalanceTv.setText(builder);
            }
        }
    }
}
