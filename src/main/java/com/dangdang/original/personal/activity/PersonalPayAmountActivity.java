/*
 * Lets the user pick a recharge amount from a grid and pay for it with a chosen pay mode. init
 * reads the pay mode from the launching intent (0 when absent), wires the two requesters to
 * callback objects, and asks for user info while a loading view covers the window. The amount
 * callback then fills the grid and makes the submit button and hint visible. Tapping an amount
 * stores its product id. Submit either sends a deposit request or, while the pay mode is still 0,
 * first opens the pay-mode picker, whose result code becomes the new pay mode. The static listener
 * and callback classes each hold the activity and forward every event to one of its
 * package-private methods.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import com.dangdang.original.R;
import com.dangdang.pay.recharge.RechargeCallback;
import com.dangdang.pay.recharge.RechargeRequester;
import com.dangdang.pay.amount.AmountCallback;
import com.dangdang.pay.amount.AmountRequester;
import com.dangdang.original.network.request.ConsumerDepositRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.network.request.PayModeChangeRequest;
import com.dangdang.original.personal.adapter.PersonalPayAmountAdapter;
import com.dangdang.original.reader.domain.DepositActivityInfo;
import com.dangdang.zframework.utils.UiUtil;

public class PersonalPayAmountActivity extends PersonalBaseActivity
{
    /**
     * 充值的金额列表
     */
    GridView amountGrid;
    /**
     * 充值金额Adapter
     */
    PersonalPayAmountAdapter amountAdapter;

    /**
     * 支付方式
     */
    int payMode;

    /**
     * 充值的订单号
     */
    String orderId;

    /**
     * 充值的产品ID
     */
    String productId;

    /**
     * 选择想要充值的金额事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AmountItemClickListener(this);

    /**
     * 点击确定键触发的事件
     */
    private View.OnClickListener submitClickListener = new SubmitClickListener(this);

    /**
     * 充值回调
     */
    private RechargeCallback rechargeCallback = new RechargeResultCallback(this);

    /**
     * 金额信息回调
     */
    private AmountCallback amountCallback = new AmountResultCallback(this);

    /**
     * 请求充值
     */
    RechargeRequester rechargeRequester;

    /**
     * 请求金额列表
     */
    AmountRequester amountRequester;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 副标题
     */
    private TextView subtitleView;

    @Override
    protected void onPause() {
    	super.onPause();
    }



	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 用户没有选择支付方式直接退出
        super.onActivityResult(requestCode, resultCode, data);
        // Both values are 0 only when the user left the picker without choosing while no mode was
        // set yet, so the page has nothing to pay with and closes. Returning 0 after a mode was
        // already chosen, e.g. payMode 1010, matches neither branch and keeps the current mode.
        if (resultCode == 0 && payMode == resultCode)
        {
            finish();
        }
        else if ((resultCode != 0) && (resultCode != payMode))
        {
            // A new nonzero code, e.g. 1011 while payMode is 1010, replaces the mode, retitles the
            // page and reports the change through the same handler.
            payMode = resultCode;
            refreshTitles();
            sendRequest(new PayModeChangeRequest(handler, payMode));
        }
    }

    /**
     * Only hides the loading view over the decor root; no request is sent here.
     */
    protected final void loadData()
    {
        // 加载数据
        hideLoading(rootView);
    }

    /**
     * 充值成功：提示并广播新的余额
     */
    void onRechargeSuccess(int mainBalance, int subBalance)
    {
        UiUtil.showToast(R.string.recharge_success);
        // Other components receive the new main and sub balances under these two extra keys.
        Intent intent = new Intent("android.original.broadcast.recharge_success");
        intent.putExtra("mainBalance", mainBalance);
        intent.putExtra("subBalance", subBalance);
        sendBroadcast(intent);
    }

    /**
     * 显示可充值的金额列表
     */
    void showAmountList(ArrayList list)
    {
        // A fresh adapter is built on each list reply, so an earlier grid is replaced; the submit
        // button and hint are made visible only here.
        amountAdapter = new PersonalPayAmountAdapter(this, list);
        amountGrid.setAdapter(amountAdapter);
        findViewById(R.id.btn_pay_amount_submit).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_pay_amount_hint).setVisibility(View.VISIBLE);
    }

    /**
     * 打开支付方式选择页
     */
    void startPayModeActivity()
    {
        // onActivityResult does not check this request code 0 and reacts to the result code alone.
        startActivityForResult(new Intent(this, PersonalPayModeActivity.class), 0);
    }

    /**
     * 提交充值请求
     */
    void sendRechargeRequest()
    {
        // Sends the last tapped product id with the current pay mode; the reply comes back through
        // handler.
        sendRequest(new ConsumerDepositRequest(handler, orderId, productId, payMode));
    }

    /**
     * 刷新标题
     */
    final void refreshTitles() {
        // Stays -1 for any mode other than the two handled below, so setPageType then receives -1.
        int pageType = -1;
        switch (payMode) {
        case 1010:
            titleView.setText(R.string.recharge_alipay_title);
            subtitleView.setText(R.string.recharge_alipay_subtitle);
            pageType = 8;
            break;
        case 1011:
            titleView.setText(R.string.recharge_qihoo360_title);
            // This mode has no subtitle, so any earlier subtitle text is cleared.
            subtitleView.setText(null);
            pageType = 9;
            break;
        default:
            break;
        }
        setPageType(pageType);
    }

    /**
     * 充值失败：隐藏加载并提示
     */
    void onRechargeFailed()
    {
        hideLoading(rootView);
        UiUtil.showToast(R.string.recharge_failed);
    }

    /**
     * 隐藏错误视图
     */
    void hideErrorView()
    {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * 显示错误视图
     */
    void showErrorView()
    {
        showLoadFailed();
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void init(Bundle savedInstanceState)
    {
        /** 设置视图 */
        setContentView(R.layout.activity_payment_pay_amount);
        // The layout is set before the findViewById calls below, which need it to find these
        // views.
        super.init(savedInstanceState);

        /** 获取支付方式 */
        payMode = getIntent().getIntExtra("PAY_MODE", 0);
        // 充值事件
        rechargeRequester = new RechargeRequester(this);
        rechargeRequester.setCallback(rechargeCallback);
        // 金额列表事件
        amountRequester = new AmountRequester(this);
        amountRequester.setCallback(amountCallback);

        // The decor view is the root passed to every showLoading and hideLoading call in this
        // page.
        rootView = (ViewGroup) getWindow().getDecorView();
        amountGrid = (GridView) findViewById(R.id.gv_amount);
        amountGrid.setOnItemClickListener(itemClickListener);
        titleView = (TextView) findViewById(R.id.tv_pay_amount_title);
        subtitleView = (TextView) findViewById(R.id.tv_pay_amount_subtitle);
        findViewById(R.id.btn_pay_amount_submit).setOnClickListener(submitClickListener);

        // 首先获取当前的余额数据
        sendRequest(new GetUserInfoRequest("", handler));
        showLoading(rootView, 0);
    }

    /* ======================================================================================
     * 请求返回线程处理
     */
    Handler handler = new PayAmountHandler(this);

    @Override
    public final void onUiMessage(Message msg)
    {
    	
    }

    @Override
    public final void onDataMessage(Message msg)
    {
        
    }

    @Override
    protected final void onButtonClick() {
    	// Retry path: repeats the initial user info request and loading view before the base click
    	// handling runs.
    	sendRequest(new GetUserInfoRequest("", handler));
        showLoading(rootView, 0);
    	super.onButtonClick();
    }

	@Override
	public final int getPageType() {
		// Fixed at 8 whatever the pay mode, while refreshTitles passes 8, 9 or -1 to setPageType.
		return 8;
	}

	@Override
	protected void releaseResources() {
	}

	/**
	 * 选择金额：记下该金额的商品ID
	 */
	static class AmountItemClickListener implements AdapterView.OnItemClickListener {
		final PersonalPayAmountActivity activity;

		AmountItemClickListener(PersonalPayAmountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter item at the tapped position is cast to DepositActivityInfo; only its
			// related product id is kept, and it overwrites any earlier pick.
			activity.productId = ((DepositActivityInfo) activity.amountAdapter.getItem(position)).getRelationProductId();
		}
	}

	/**
	 * 确定：未选支付方式时先去选择，否则提交充值
	 */
	static class SubmitClickListener implements View.OnClickListener {
		final PersonalPayAmountActivity activity;

		SubmitClickListener(PersonalPayAmountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The mode read from the intent or set by onActivityResult decides the path; once the
			// picker has returned a mode, a second tap sends the deposit.
			if (activity.payMode == 0) {
				activity.startPayModeActivity();
			} else {
				activity.sendRechargeRequest();
			}
		}
	}

	/**
	 * Passes the recharge requester's success balances and failure signal unchanged to the
	 * activity.
	 */
	static class RechargeResultCallback implements RechargeCallback {
		final PersonalPayAmountActivity activity;

		RechargeResultCallback(PersonalPayAmountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRechargeSuccess(int mainBalance, int subBalance) {
			activity.onRechargeSuccess(mainBalance, subBalance);
		}

		@Override
		public void onRechargeFailed() {
			activity.onRechargeFailed();
		}
	}

	/**
	 * Handles the amount list reply: success hides the bottom bar before filling the grid, failure
	 * shows the load-failed view together with the bottom bar.
	 */
	static class AmountResultCallback implements AmountCallback {
		final PersonalPayAmountActivity activity;

		AmountResultCallback(PersonalPayAmountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAmountList(ArrayList list) {
			activity.hideErrorView();
			activity.showAmountList(list);
		}

		@Override
		public void onAmountFailed() {
			activity.showErrorView();
		}
	}

	/**
	 * Replies go through the base handler: the user info's 120 to onDataMessage, 119 to onUiMessage.
	 */
	static class PayAmountHandler extends MyHandler {
		PayAmountHandler(PersonalPayAmountActivity activity) {
			super(activity);
		}
	}
}
