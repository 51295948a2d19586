/*
 * Runs the recharge screen. It lists deposit amounts for the current pay mode, starts a payment
 * through BookAlixPayHandle or BookTenPayHandle, and then confirms the deposit with the server.
 * Every request is given handler3, which routes replies by msg.what. An amount list fills the
 * ListView. The 131 reply reads order_id and payable and hands them to the handle chosen by
 * payMode, and that handle's result listener sends ConsumerDepositRequest. lastOrderId, productId
 * and payMode are shared across these steps, so the 131 reply has to be handled before a payment
 * result can confirm the right order. Choosing another mode in PersonalPayModeActivity comes back
 * through onActivityResult.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.network.request.ConsumerDepositRequest;
import com.dangdang.original.network.request.FindLastTimePaymentRequest;
import com.dangdang.original.network.request.GetDepositShowViewRequest;
import com.dangdang.original.network.request.MultiRechargeRequest;
import com.dangdang.original.personal.adapter.PersonalPayAmountAdapter;
import com.dangdang.original.reader.domain.DepositActivityInfo;
import com.dangdang.pay.ali.BookAlixPayHandle;
import com.dangdang.pay.ten.BookTenPayHandle;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;

public class PersonalRechargeActivity extends PersonalBaseActivity {

    /**
     * 点击充值金额时发起充值请求的监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the footer gives null here, because addFooterView(footerView) registers it
            // with no data object, so the null check ignores footer taps.
            DepositActivityInfo consumerDeposit = (DepositActivityInfo) parent.getAdapter().getItem(position);
            if (consumerDeposit != null) {
                showLoading(rootView, 0);
                // productId is kept so that the deposit confirmation sent after the payment result
                // can include it.
                productId = consumerDeposit.getRelationProductId();
                MultiRechargeRequest multiRechargeRequest = new MultiRechargeRequest(handler3, consumerDeposit.getRelationProductId());
                sendRequest(multiRechargeRequest);
            }
        }
    };
    /**
     * footerview上显示的支付类型，为了减少页面跳转直接点击进入设置页面的监听
     */
    private View.OnClickListener clickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views other than btnChangePayType need a DepositActivityInfo tag for the default
            // branch to send a recharge request. The button opens the mode picker with request
            // code 0, and its result arrives in onActivityResult.
            final DepositActivityInfo consumerDeposit = (DepositActivityInfo) v.getTag();
            switch (v.getId()) {
                case R.id.btnChangePayType:
                    startActivityForResult(new Intent(PersonalRechargeActivity.this, PersonalPayModeActivity.class), 0);
                    break;
                default:
                    showLoading(rootView, 0);
                    MultiRechargeRequest multiRechargeRequest = new MultiRechargeRequest(handler3, consumerDeposit.getRelationProductId());
                    sendRequest(multiRechargeRequest);
                    break;
            }
        }
    };

    /**
     * 支付回调结果的监听
     */
    private BookAlixPayHandle.OnAlixResultListener alixResultListener = new BookAlixPayHandle.OnAlixResultListener() {
        @Override
        public final void onResult(boolean success) {
            // Success confirms the deposit on the server, using lastOrderId taken from the 131
            // reply and productId taken from the tapped item.
            if (success) {
                LogM.log("onPaySuccess, send ConsumerDepositRequest: mLastOrderId:" + lastOrderId);
                sendRequest(new ConsumerDepositRequest(handler3, lastOrderId, productId, payMode));
            } else {
                LogM.log("payFailed");
                hideLoading(rootView);
                UiUtil.showToast(R.string.recharge_failed);
                // In the test environment the deposit confirmation is still sent after a failed
                // payment, following the failure toast.
                if (OriginalConfig.isTestEnv) {
                    LogM.log("onPaySuccess, send ConsumerDepositRequest: mLastOrderId:" + lastOrderId);
                    sendRequest(new ConsumerDepositRequest(handler3, lastOrderId, productId, payMode));
                }
            }
        }
    };

    /**
     * Handles the result the same way as alixResultListener, for payments made through
     * BookTenPayHandle.
     */
    private BookTenPayHandle.OnResultListener tenResultListener = new BookTenPayHandle.OnResultListener() {
        @Override
        public final void onResult(boolean success) {
            if (success) {
                LogM.log("onPaySuccess, send ConsumerDepositRequest: mLastOrderId:" + lastOrderId);
                sendRequest(new ConsumerDepositRequest(handler3, lastOrderId, productId, payMode));
            } else {
                LogM.log("payFailed");
                hideLoading(rootView);
                UiUtil.showToast(R.string.recharge_failed);
                if (OriginalConfig.isTestEnv) {
                    LogM.log("onPaySuccess, send ConsumerDepositRequest: mLastOrderId:" + lastOrderId);
                    sendRequest(new ConsumerDepositRequest(handler3, lastOrderId, productId, payMode));
                }
            }
        }
    };

    ListView listView;
    View footerView;
    PersonalPayAmountAdapter payAmountAdapter;
    BookAlixPayHandle alixPayHandle;
    BookTenPayHandle tenPayHandle;

    /**
     * 当前订单号
     */
    String lastOrderId;
    /**
     * Pay mode code. 1010 and 1011 select the footer labels and the payment handle. 0 is the
     * default when the PAY_MODE extra is absent; it matches no case in refreshModeViews or in the
     * 131 branch, so no payment is started.
     */
    int payMode;
    private TextView titleText;
    /**
     * 当前选中的商品的ID
     */
    String productId;
    private TextView subtitleText;

    final void refreshModeViews() {
        // Codes other than 1010 and 1011 leave the footer labels as they were.
        switch (payMode) {
            case 1010:
                titleText.setText(R.string.ali_pay);
                subtitleText.setText(R.string.for_registed_alibaba_users);
                break;
            case 1011:
                titleText.setText(R.string.ten_pay);
                // Mode 1011 clears any subtitle that mode 1010 may have set earlier.
                subtitleText.setText(null);
                break;
        }
    }

    @Override
    protected final void releaseResources() {
        hideLoading(rootView);
    }

    @Override
    public final void onUiMessage(Message msg) {
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        // The layout is set before super.init so that the base setup and the lookups below use
        // this activity's views.
        setContentView(R.layout.activity_personal_recharge);
        super.init(savedInstanceState);
        Intent intent = getIntent();
        payMode = intent.getIntExtra("PAY_MODE", 0);
        alixPayHandle = new BookAlixPayHandle(this);
        alixPayHandle.setAlixResultListener(alixResultListener);
        tenPayHandle = new BookTenPayHandle(this);
        tenPayHandle.setOnResultListener(tenResultListener);
        // The window's decor view is the container passed to every showLoading and hideLoading
        // call on this screen.
        rootView = (ViewGroup) getWindow().getDecorView(); // 如果用了bottom_bar,
        // 注意每个页面隐藏rootView的差别

        listView = (ListView) findViewById(R.id.listview);
        footerView = View.inflate(this, R.layout.activity_personal_recharge_footer, null);
        // The footer holds the pay-mode labels and the change button; the button and textFooter
        // are made visible when an amount list arrives as 129 or 207.
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(itemClickListener);
        titleText = (TextView) footerView.findViewById(R.id.titleText);
        subtitleText = (TextView) footerView.findViewById(R.id.subtitleText);

        footerView.findViewById(R.id.btnChangePayType).setOnClickListener(clickListener2);
        // Startup sends FindLastTimePaymentRequest and covers the screen with the loading view
        // until a handler3 branch hides it.
        sendRequest(new FindLastTimePaymentRequest(handler3));
        showLoading(rootView, 0);
    }

    @Override
    protected final void onButtonClick() {// 点击无网络中的刷新按钮的事件
        // A retry after a network failure repeats the startup request.
        sendRequest(new FindLastTimePaymentRequest(handler3));
        showLoading(rootView, 0);
        super.onButtonClick();
    }

    @Override
    public final void onDataMessage(Message msg) {

    }

    @Override
    public final int getPageType() {
        // Fixed page-type code for this screen.
        return 8;
    }

    /**
     * 所有的handler集中在这里进行管理
     */
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every reply hides the bottom bar first; only the 208 branch with no message string
            // shows it again.
            bottomBar.setVisibility(View.GONE);

            switch (msg.what) {
                case 129:
                    ArrayList<DepositActivityInfo> depositActivityInfos = (ArrayList<DepositActivityInfo>) msg.obj;
                    payAmountAdapter = new PersonalPayAmountAdapter(PersonalRechargeActivity.this, depositActivityInfos);
                    listView.setAdapter(payAmountAdapter);
                    footerView.findViewById(R.id.btnChangePayType).setVisibility(View.VISIBLE);
                    footerView.findViewById(R.id.textFooter).setVisibility(View.VISIBLE);
                    hideLoading(rootView);
                    break;
                // 130 shows the optional message and then closes the screen.
                case 130: {
                    String msgStr = (String) msg.obj;
                    if (msgStr != null) {
                        showToast(msgStr);
                    }
                    hideLoading(rootView);
                    finish();
                    break;
                }
                case 149:
                    hideLoading(rootView);
                    UiUtil.showToast(R.string.recharge_success);
                    Intent intent2 = new Intent("android.original.broadcast.recharge_success");
                    // The new balances arrive in arg1 and arg2 and are sent as the mainBalance and
                    // subBalance extras of the recharge_success broadcast.
                    intent2.putExtra("mainBalance", msg.arg1);
                    intent2.putExtra("subBalance", msg.arg2);
                    sendBroadcast(intent2);
                    break;
                case 132:
                    // There is no break, so 132 falls through to 150: both codes hide the loading
                    // view and show the failure toast.
                    LogM.log("multi recharge request fail");
                case 150:
                    hideLoading(rootView);
                    showToastById(R.string.recharge_failed);
                    break;
                // A message string is shown as a toast; without one, the empty view and the bottom
                // bar appear instead.
                case 208: {
                    String msgStr = (String) msg.obj;
                    if (msgStr != null) {
                        showToast(msgStr);
                    } else {
                        showEmptyData();
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    hideLoading(rootView);
                    break;
                }
                case 207:
                    ArrayList<DepositActivityInfo> records = (ArrayList<DepositActivityInfo>) msg.obj;
                    // A non-empty list also takes payMode from arg2 and relabels the footer before
                    // showing the amounts. A null or empty list sends the user to the pay-mode
                    // picker instead.
                    if (records != null && records.size() != 0) {
                        payMode = msg.arg2;
                        refreshModeViews();
                        payAmountAdapter = new PersonalPayAmountAdapter(PersonalRechargeActivity.this, records);
                        listView.setAdapter(payAmountAdapter);
                        footerView.findViewById(R.id.btnChangePayType).setVisibility(View.VISIBLE);// 显示切换支付方式的按钮
                        footerView.findViewById(R.id.textFooter).setVisibility(View.VISIBLE);
                    } else {
                        startActivityForResult(new Intent(PersonalRechargeActivity.this, PersonalPayModeActivity.class), 0);
                    }
                    hideLoading(rootView);
                    break;
                case 131:
                    // lastOrderId must be set here, before either pay-result listener sends
                    // ConsumerDepositRequest with it.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    jsonObject.getString("key");
                    JSONObject result = jsonObject.getJSONObject("result");
                    lastOrderId = result.getString("order_id");
                    String mFee = result.getString("payable");
                    // For example, payMode 1010 calls alixPayHandle.pay with the payable amount as
                    // both fee arguments. A mode that is not listed starts no payment.
                    switch (payMode) {
                        case 1010:
                            alixPayHandle.pay(lastOrderId, mFee, "1", mFee);
                            break;
                        case 1011:
                            tenPayHandle.requestTenPay("示例商品", lastOrderId, mFee, "1");
                            break;
                    }
                    break;
            }
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Result 0 while payMode is still 0 means no mode was
        // ever chosen, so the screen closes. A nonzero result that differs from payMode switches
        // modes: with payMode 1010 and resultCode 1011, the footer is relabelled for 1011 and the
        // amounts are reloaded for that mode. Returning the current mode, or 0 while a mode is
        // set, changes nothing.
        if (resultCode == 0 && payMode == resultCode) {
            finish();
        } else if (resultCode != 0 && resultCode != payMode) {
            payMode = resultCode;
            refreshModeViews();
            sendRequest(new GetDepositShowViewRequest(handler3, payMode));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
