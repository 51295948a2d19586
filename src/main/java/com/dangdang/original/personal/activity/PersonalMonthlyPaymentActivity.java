/*
 * Shows a monthly subscription page with three plans: it requests the plan data, fills three
 * selectable rows and a detail area, and either buys the active plan or opens the recharge page.
 * init wires the views, a shared row click listener and a broadcast receiver, then calls
 * loadMonthlyShow. The request reports to requestHandler, whose InfoHandler cases show the data,
 * errors or purchase results. The methods share monthlyShowVo, activityId and payable:
 * showActivityInfo sets activityId's plan on screen and decides payable from the main balance, and
 * onBuyClick acts on both. Balance broadcasts change monthlyShowVo and re-render it; login
 * broadcasts reload the data or close the page.
 */
package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.network.request.GetBuyMonthlyShowVoRequest;
import com.dangdang.original.reader.domain.BuyMonthActivityInfo;
import com.dangdang.original.reader.domain.BuyMonthlyShowVo;
import com.dangdang.zframework.utils.StringUtil;

import java.text.DecimalFormat;

public class PersonalMonthlyPaymentActivity extends PersonalBaseActivity {
	LinearLayout loadingView;

	/**
	 * 包月活动信息
	 */
	BuyMonthlyShowVo monthlyShowVo;
	/**
	 * Row views of the three plans; their selected state is what showMonthlyShow reads to keep the
	 * active plan after a re-render.
	 */
	LinearLayout firstPlanLayout;
	LinearLayout secondPlanLayout;
	LinearLayout thirdPlanLayout;
	private TextView firstPlanMonths;
	private TextView secondPlanMonths;
	private TextView thirdPlanMonths;
	private TextView firstPlanPrice;
	private TextView secondPlanPrice;
	private TextView thirdPlanPrice;

	private TextView activityNameView;
	private TextView originalPriceView;
	private TextView priceView;
	TextView balanceView;
	private TextView shortageView;
	private TextView actionButton2;

	/** 充值成功等广播 **/
	private BroadcastReceiver balanceReceiver;
	private AccountManager accountManager;

	/**
	 * Id of the plan onBuyClick buys, updated each time a row click or showMonthlyShow makes a
	 * plan active.
	 */
	String activityId;
	/**
	 * True when the main balance covers the active plan's price; onBuyClick buys when true and
	 * opens recharge when false.
	 */
	private boolean payable;

    /**
     * Receives the results of both the info request and the purchase request.
     */
    private Handler requestHandler;
	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.original_personal_monthly_payment);
		super.init(savedInstanceState);
		accountManager = AccountManager.getInstance();

		// The decor view is the root that showLoading and hideLoading use in this class.
		rootView = (ViewGroup) getWindow().getDecorView();
		loadingView = (LinearLayout) findViewById(R.id.monthly_loading);

		activityNameView =  (TextView) findViewById(R.id.name);
		originalPriceView = (TextView) findViewById(R.id.price_del);
		// Strike-through marks the pre-discount price shown next to the current one.
		originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   
		priceView = (TextView) findViewById(R.id.price_current);

		balanceView = (TextView) findViewById(R.id.balance);
		actionButton2 = (TextView) findViewById(R.id.accountbtn);
		//如果是续费
		if (accountManager.getUser() != null && accountManager.getUser().getMonthlyEndTime() != 0) {
			actionButton2.setText(getString(R.string.buy_monthly_payment_continue));
		}
		actionButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBuyClick();
			}
		});
		shortageView = (TextView) findViewById(R.id.balance_tips);
		firstPlanLayout = (LinearLayout) findViewById(R.id.subscribe_r_1);
		secondPlanLayout = (LinearLayout) findViewById(R.id.subscribe_r_2);
		thirdPlanLayout = (LinearLayout) findViewById(R.id.subscribe_r_3);
		firstPlanPrice = (TextView) findViewById(R.id.subscribe_r_1_pr);
		secondPlanPrice = (TextView) findViewById(R.id.subscribe_r_2_pr);
		thirdPlanPrice = (TextView) findViewById(R.id.subscribe_r_3_pr);

		// The first row starts highlighted, matching showMonthlyShow, which makes plan 0 active
		// when neither row 2 nor row 3 is selected.
		firstPlanLayout.setSelected(true);
		// One listener for all three rows: it clears every highlight, then highlights the clicked
		// row and makes entry 0, 1 or 2 of getActivityInfos active. A click before any data has
		// arrived only clears the highlights, because monthlyShowVo is still null.
		View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firstPlanLayout.setSelected(false);
				secondPlanLayout.setSelected(false);
				thirdPlanLayout.setSelected(false);
				BuyMonthActivityInfo info = null;
				if (monthlyShowVo != null) {
					switch (v.getId()) {
					case R.id.subscribe_r_1:
						firstPlanLayout.setSelected(true);
						info = monthlyShowVo.getActivityInfos().get(0);
						break;
					case R.id.subscribe_r_2:
						secondPlanLayout.setSelected(true);
						info = monthlyShowVo.getActivityInfos().get(1);
						break;
					case R.id.subscribe_r_3:
						thirdPlanLayout.setSelected(true);
						info = monthlyShowVo.getActivityInfos().get(2);
						break;
					default:
						break;
					}
					if (info != null) {
						showActivityInfo(info);
						activityId = info.getActivityId();
					}
				}
			}
		};
		firstPlanLayout.setOnClickListener(onclick);
		secondPlanLayout.setOnClickListener(onclick);
		thirdPlanLayout.setOnClickListener(onclick);

		firstPlanMonths = (TextView) findViewById(R.id.subscribe_r_1_tx);
		secondPlanMonths = (TextView) findViewById(R.id.subscribe_r_2_tx);
		thirdPlanMonths = (TextView) findViewById(R.id.subscribe_r_3_tx);

        requestHandler = new InfoHandler();
		// Keeps the balance line, shortage text and buy button up to date without a new request,
		// by editing monthlyShowVo in place.
		balanceReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("android.original.broadcast.recharge_success".equals(action) && monthlyShowVo != null) {
					int m = intent.getIntExtra("mainBalance", 0);
					int n = intent.getIntExtra("subBalance", 0);
					// When mainBalance is -1 only the sub balance changes, by adding n to it (sub
					// 50 and n 20 give 70); any other value replaces both stored balances.
					if (m != -1) {
						monthlyShowVo.setMainBalance(m);
						monthlyShowVo.setSubBalance(n);
					} else {
						monthlyShowVo.setSubBalance(monthlyShowVo.getSubBalance() + n);
					}
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append(getText(R.string.dang_bi)).append(monthlyShowVo.getMainBalance()).append(" | ")
							.append(getText(R.string.demi_leather)).append(monthlyShowVo.getSubBalance());
					balanceView.setText(sBuilder.toString());
					// Re-rendering recomputes payable against the new main balance. It keeps the
					// highlighted plan as the active one.
					showMonthlyShow(monthlyShowVo);
				}else if ("android.original.broadcast.get.gold".equals(action) && monthlyShowVo != null) {
					// This broadcast adds its count to the sub balance only, so the main balance,
					// and with it payable, stays the same.
					int normal = intent.getIntExtra("EXTRA_AND_COINS_NUMBER", 0);
					monthlyShowVo.setSubBalance(monthlyShowVo.getSubBalance() + normal);
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append(getText(R.string.dang_bi)).append(monthlyShowVo.getMainBalance()).append(" | ")
							.append(getText(R.string.demi_leather)).append(monthlyShowVo.getSubBalance());
					balanceView.setText(sBuilder.toString());
					showMonthlyShow(monthlyShowVo);
				} else if ("android.original.dang.action.login.success".equals(action)) {
					// A login success requests the plan data again; a cancelled login closes the
					// page.
					loadMonthlyShow();
				} else if ("android.original.dang.action.login.cancel".equals(action)) {
					finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter("android.original.broadcast.get.gold");
		filter.addAction("android.original.broadcast.recharge_success");
		filter.addAction("android.original.dang.action.login.success");
		filter.addAction("android.original.dang.action.login.cancel");
		// Only the app's own broadcasts reach it: from API 33 it is not exported, below that it
		// requires the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(balanceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(balanceReceiver, filter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// Called last, once requestHandler and every view exist, since the response path writes to
		// them.
		loadMonthlyShow();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected final void releaseResources() {
		// Undoes the registration made in init.
		if(balanceReceiver != null){
			unregisterReceiver(balanceReceiver);
		}
	}

	@Override
	public final void onUiMessage(Message msg) {
	}

	@Override
	public final int getPageType() {
		return 6;
	}

	@Override
	public final void onDataMessage(Message msg) {
	}

	/**
	 * A no-argument Handler uses the looper of the thread that runs init, so each case updates
	 * views directly.
	 */
	private class InfoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first hides the bottom bar and shows loadingView; only the empty-data
			// branch of case 174 turns them back.
			bottomBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			switch (msg.what) {
			// monthly payment info loaded
			case 173:
				BuyMonthlyShowVo monthlyShowVo = (BuyMonthlyShowVo) msg.obj;
				showMonthlyShow(monthlyShowVo);
				hideLoading(rootView);
				break;
			// loading monthly payment info failed
			case 174:
				ResultExpCode resultExpCode = null;
				// login required
				if(msg.arg1 == 10003){
					hideLoading(rootView);
					Intent intent = new Intent(PersonalMonthlyPaymentActivity.this, LoginActivity.class);
					startActivity(intent);					
				}else {
					if(msg.obj instanceof ResultExpCode){
						resultExpCode = (ResultExpCode) msg.obj;
					} 
					// With no error text the page shows the empty state and restores the bottom
					// bar; with error text only a toast is shown.
					if(resultExpCode == null || StringUtil.isEmpty(resultExpCode.getErrorMessage()) ){
						hideLoading(rootView);
						showEmptyData();
						bottomBar.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
					}else {
						hideLoading(rootView);
						showToast(resultExpCode.getErrorMessage());
					}
				}
				break;
				
			// purchase succeeded
			case 175:
				showToastById(R.string.dd_original_buy_monthly_success);
				// The new end time is saved only when obj is a Long; the page itself is not
				// re-rendered here.
				if(msg.obj != null && msg.obj instanceof Long){
					long newEndTime = (Long) msg.obj;
					AccountManager.getInstance().saveMonthlyDate(newEndTime);
				}
				break;
			// purchase failed
			case 176:
				// Unlike case 174, obj is cast without a type check, so this case expects a
				// ResultExpCode.
				ResultExpCode failedCode = (ResultExpCode) msg.obj;
				if(StringUtil.isEmpty(failedCode.getErrorMessage())){
					showToastById(R.string.dd_original_buy_monthly_failed);
				}else {
					showToast(failedCode.getErrorMessage());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Queues the info request, then shows the loading overlay on rootView; cases 173 and 174 of
	 * InfoHandler hide it.
	 */
	final void loadMonthlyShow() {
		addRequest(new GetBuyMonthlyShowVoRequest(requestHandler), "");
		showLoading(rootView, 0);
	}

	/**
	 * Stores vo as the current data, refreshes the balance line and all three rows, then picks the
	 * active plan; it expects getActivityInfos to hold at least three entries. Months are buy days
	 * divided by 30 in integer division, so 90 gives 3 and 95 also gives 3.
	 */
	private void showMonthlyShow(BuyMonthlyShowVo vo) {
		monthlyShowVo = vo;

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getText(R.string.dang_bi)).append(monthlyShowVo.getMainBalance()).append(" | ")
				.append(getText(R.string.demi_leather)).append(monthlyShowVo.getSubBalance());
		balanceView.setText(sBuilder.toString());

		BuyMonthActivityInfo info = null;
		info = monthlyShowVo.getActivityInfos().get(0);
		firstPlanLayout.setTag(info);
		firstPlanMonths.setText(String.valueOf(info.getMonthlyBuyDays() / 30));
		setPriceText(firstPlanPrice, info.getMonthlyPaymentPrice(), info.getMonthlyPaymentDiscount());
		// Plan 0 becomes the active plan unless row 2 or 3 is highlighted (handled below).
		showActivityInfo(info);
		activityId = info.getActivityId();

		info = monthlyShowVo.getActivityInfos().get(1);
		secondPlanLayout.setTag(info);
		secondPlanMonths.setText(String.valueOf(info.getMonthlyBuyDays() / 30));
		setPriceText(secondPlanPrice, info.getMonthlyPaymentPrice(), info.getMonthlyPaymentDiscount());

		info = monthlyShowVo.getActivityInfos().get(2);
		thirdPlanLayout.setTag(info);
		thirdPlanMonths.setText(String.valueOf(info.getMonthlyBuyDays() / 30));
		setPriceText(thirdPlanPrice, info.getMonthlyPaymentPrice(), info.getMonthlyPaymentDiscount());

		// Keep the active plan in step with a highlighted row 2 or 3.
		if (secondPlanLayout.isSelected()) {
			info = monthlyShowVo.getActivityInfos().get(1);
			showActivityInfo(info);
			activityId = info.getActivityId();
		} else if (thirdPlanLayout.isSelected()) {
			info = monthlyShowVo.getActivityInfos().get(2);
			showActivityInfo(info);
			activityId = info.getActivityId();
		}
	}

	@Override
	protected final void onButtonClick() {
		loadMonthlyShow();
		super.onButtonClick();
	}
	/** 生成价格文本 **/
	private void setPriceText(TextView priceText, int price, int discount) {

		if (discount == 10) {
			priceText.setText(String.valueOf(price) + getString(R.string.dang_bi));
		} else {
			String priceStr = "";
			if(price > 10000){
				DecimalFormat  df   = new DecimalFormat("#0.0");
				String priceUnality = df.format(price / 10000f);
			    priceStr = priceUnality + getString(R.string.common_wan_dang_bi) + " ";
			}else {
				priceStr = String.valueOf(price) + getString(R.string.dang_bi) + " ";
			}
			String discountStr = String.valueOf(discount) + getString(R.string.dang_bi_zhe);
			SpannableStringBuilder priceSsb = new SpannableStringBuilder(priceStr + discountStr);
            // Both spans start at priceStr.length(), so they cover only the discount part;
            // priceStr's trailing space stays outside them.
            priceSsb.setSpan(new BackgroundColorSpan(getResources().getColor(
                    R.color.original_color_e5)),
                    priceStr.length(), priceStr.length() + discountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSsb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.original_color_bf181e)),
                    priceStr.length(), priceStr.length() + discountStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			priceText.setText(priceSsb);
		}
	}

	/**
	 * 渲染页面显示
	 * 
	 * @param info
	 */
	private void showActivityInfo(BuyMonthActivityInfo info) {
		// Fills the detail area for one plan and sets payable and the button text. It reads
		// monthlyShowVo, so that field must already hold data.
		activityNameView.setText(info.getActivityName());
		String price = "";
		// The struck-through original price appears only when it differs from the sale price.
		if (info.getMonthlyPaymentOriginalPrice() != info.getMonthlyPaymentPrice()) {
			price = String.valueOf(info.getMonthlyPaymentOriginalPrice());
			originalPriceView.setVisibility(View.VISIBLE);
			originalPriceView.setText(price);
		} else {
			originalPriceView.setVisibility(View.GONE);
		}

		priceView.setText(info.getMonthlyPaymentPrice() + getString(R.string.dang_bi));

		// Only the main balance is compared with the price. For price 300 and main balance 120 the
		// shortage text shows 180 and the button becomes recharge.
		if (monthlyShowVo.getMainBalance() < info.getMonthlyPaymentPrice()) {
			shortageView.setVisibility(View.VISIBLE);
			String shortage = String.valueOf(info.getMonthlyPaymentPrice() - monthlyShowVo.getMainBalance());
			shortageView.setText(getString(R.string.dd_original_monthly_paymnet_shortage) + shortage + getString(R.string.dang_bi));
			actionButton2.setText(R.string.btn_recharge);
			// 余额不足
			payable = false;
		} else {
			// 余额充足并且没有有效的包月服务

			if (accountManager.getUser() == null || accountManager.getUser().getMonthlyEndTime() == 0) {

				shortageView.setVisibility(View.INVISIBLE);
				actionButton2.setText(R.string.buy_monthly_payment_one);
				payable = true;
				// 余额充足并且有有效包月服务
			} else {
				shortageView.setVisibility(View.INVISIBLE);
				actionButton2.setText(getString(R.string.buy_monthly_payment_continue));
				payable = true;
			}
		}
	}

	/**
	 * A payable plan is bought by activityId through the app-wide request queue, with cases 175
	 * and 176 of requestHandler reporting the outcome; otherwise the recharge page opens.
	 */
	protected final void onBuyClick() {
		if (payable) {
			BuyMediaRequest buyMediaRequest = new BuyMediaRequest(activityId, requestHandler);
			DDOriginalApp.getInstance().getRequestQueueManager().addRequest(buyMediaRequest, "");
		} else {
			startActivity(new Intent(this, PersonalRechargeActivity.class));
		}
	}
}
