package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

/**
 * Offers three lucky bags. It compares the main balance with the selected bag's price and shows
 * either the buy button or the recharge button. On purchase it returns the count and price to the
 * caller.
 */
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

    BuyLuckyBagShowVo selectedBag;

    @Override
    protected final void releaseResources() {
        // Pairs with the registration in init. Unregistering a receiver that was never registered
        // throws.
        this.unregisterReceiver(rechargeReceiver);
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(2130903043);
        // Must follow setContentView, because injection finds views in the content set there.
        // Before this call, the view fields are null.
        ButterKnife.inject(this);
        String scene = getString(2131230941);
        if (OriginalConfigManager.getInstance().isNpChannel()) {
            scene = getString(2131230940);
        }
        mBuyLuckyBagIv1.setText(scene);
        mBuyLuckyBagIv2.setText(scene);
        mBuyLuckyBagIv3.setText(scene);
        IntentFilter rechargeFilter = new IntentFilter("android.original.broadcast.recharge_success");
        // The overload that takes a flag exists from API 33. Not exporting the receiver keeps
        // other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(rechargeReceiver, rechargeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rechargeReceiver, rechargeFilter);
        }
        // 获取礼包展示信息
        GetBuyLuckyBagShowVoRequest request = new GetBuyLuckyBagShowVoRequest(handler);
        // The bag list and balances come back through handler.
        sendRequest(request);
    }

    /**
     * Field initializers run at construction, before init, so init registers and passes non-null
     * objects.
     */
    private BroadcastReceiver rechargeReceiver = new BuyLuckyBagActivity$1(this);

    private Handler handler = new BuyLuckyBagActivity$2(this);

    /**
     * Does nothing until a bag is selected. Example: balance 30, price 50 shows a shortfall of 20
     * and swaps the buy button for recharge.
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
            // INVISIBLE keeps the prompt's space, so the layout does not shift; the buttons use
            // GONE.
            mRechargePromptTv.setVisibility(View.INVISIBLE);
            mBuyLuckyBagIv.setVisibility(View.VISIBLE);
            mRechargeIv.setVisibility(View.GONE);
        }
    }

    /**
     * Expects selectedBag to be set. The loading view is hidden by the handler on the 175 or 176
     * reply.
     */
    protected void buyLuckyBag() {
        int activityId = selectedBag.getActivityId();
        showLoading(mRootView, 0);
        BuyMediaRequest buyMediaRequest = new BuyMediaRequest(5, "", "", "", String.valueOf(activityId), handler);
        sendRequest(buyMediaRequest);
    }

    protected void onSelectBag(View view) {
        // Clears all three before marking the clicked one, so only one stays selected.
        mDialogBuyLuckySelect1.setSelected(false);
        mDialogBuyLuckySelect2.setSelected(false);
        mDialogBuyLuckySelect3.setSelected(false);
        // The tag is set when the bag list arrives. Before that it is null, and
        // refreshRechargePrompt returns early.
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
        Intent intent = new Intent(this, PersonalRechargeActivity.class);
        startActivity(intent);
    }

    protected void close() {
        finish();
    }
}
