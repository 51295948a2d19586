/*
 * Shows a monthly-subscription prompt with three plan tabs. initViews binds the views and at once
 * requests the plan list; InfoHandler stores the reply in showVo and calls updateBalance.
 * updateBalance fills all three tabs from the first three activity infos and binds the first. Tab
 * clicks and updateBalance call bindActivityInfo, which sets the title and prices and decides
 * canBuy from the main balance alone. buy then either sends a purchase for selectedActivityId or
 * opens the recharge screen. Purchase results come back to the same InfoHandler, which shows a
 * toast and closes the dialog.
 */
package com.dangdang.original.reader.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.ui.IDialog;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.network.request.GetBuyMonthlyShowVoRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalRechargeActivity;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.original.reader.domain.BuyMonthActivityInfo;
import com.dangdang.original.reader.domain.BuyMonthlyShowVo;
import com.dangdang.zframework.utils.StringUtil;

import java.text.DecimalFormat;

/**
 * 包月购买弹窗
 */
public class BuyMonthDialog extends IDialog implements IBuyDialog {

    private Handler infoHandler;
    private TextView balanceView;
    private TextView titleView;
    private TextView originalPriceView;
    private TextView priceView;
    private TextView buyButton;
    private TextView insufficientHintView;
    /**
     * Tab containers mapped in order to activity infos 0, 1 and 2 of showVo; their selected state
     * marks the current plan.
     */
    LinearLayout tabLayout1;
    LinearLayout tabLayout2;
    LinearLayout tabLayout3;
    private TextView days1View;
    private TextView days2View;
    private TextView days3View;
    private TextView discount1View;
    private TextView discount2View;
    private TextView discount3View;

    /**
     * Set by setSource; 1 reopens the chapter dialog and 2 the full-book dialog when going back,
     * any other value does neither.
     */
    int source;

    /**
     * Set only by bindActivityInfo; it starts false, so buy() opens the recharge screen until a
     * plan has been bound.
     */
    private boolean canBuy;

    /**
     * Activity id of the bound plan; buy() sends it in the purchase request.
     */
    String selectedActivityId;
    /**
     * Null until the plan reply arrives; tab clicks and updateBalance do nothing while it is null.
     */
    BuyMonthlyShowVo showVo;

    public BuyMonthDialog(Context context) {
        super(context, 2131296270);
    }

    @Override
    public final void initViews() {
        setContentView(2130903085);

        titleView = (TextView) findViewById(2131362077);
        originalPriceView = (TextView) findViewById(2131362078);
        // Draws the original price struck through, so it reads as the old price beside the current
        // one.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceView = (TextView) findViewById(2131362079);
        balanceView = (TextView) findViewById(2131362080);
        buyButton = (TextView) findViewById(2131362082);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        insufficientHintView = (TextView) findViewById(2131362081);

        tabLayout1 = (LinearLayout) findViewById(2131362068);
        tabLayout2 = (LinearLayout) findViewById(2131362071);
        tabLayout3 = (LinearLayout) findViewById(2131362074);
        discount1View = (TextView) findViewById(2131362070);
        discount2View = (TextView) findViewById(2131362073);
        discount3View = (TextView) findViewById(2131362076);
        // The first tab starts selected to match updateBalance, which binds activity info 0 when
        // the plan list arrives.
        tabLayout1.setSelected(true);
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the plan list arrives are ignored and the selection does not
                // change.
                if (showVo == null) {
                    return;
                }
                // All three are cleared first so that only the clicked tab ends up selected.
                tabLayout1.setSelected(false);
                tabLayout2.setSelected(false);
                tabLayout3.setSelected(false);
                BuyMonthActivityInfo activityInfo = null;
                // The view id picks the list index, so the activity info list needs at least three
                // entries or List.get throws IndexOutOfBoundsException.
                switch (v.getId()) {
                    case 2131362068:
                        tabLayout1.setSelected(true);
                        activityInfo = (BuyMonthActivityInfo) showVo.getActivityInfos().get(0);
                        break;
                    case 2131362071:
                        tabLayout2.setSelected(true);
                        activityInfo = (BuyMonthActivityInfo) showVo.getActivityInfos().get(1);
                        break;
                    case 2131362074:
                        tabLayout3.setSelected(true);
                        activityInfo = (BuyMonthActivityInfo) showVo.getActivityInfos().get(2);
                        break;
                }
                if (activityInfo != null) {
                    bindActivityInfo(activityInfo);
                    selectedActivityId = activityInfo.getActivityId();
                }
            }
        };
        tabLayout1.setOnClickListener(tabListener);
        tabLayout2.setOnClickListener(tabListener);
        tabLayout3.setOnClickListener(tabListener);

        days1View = (TextView) findViewById(2131362069);
        days2View = (TextView) findViewById(2131362072);
        days3View = (TextView) findViewById(2131362075);

        // 返回按钮：按来源重新显示之前的弹窗
        findViewById(2131362065).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reopens a dialog only for source 1 or 2; any other source just
                // dismisses, without the cancel broadcast that the close button sends.
                if (source == 1) {
                    BuyDialogManager.getInstance().getChapterDialog().show();
                } else if (source == 2) {
                    BuyDialogManager.getInstance().getFullDialog().show();
                }
                dismiss();
            }
        });

        // 关闭按钮
        findViewById(2131362066).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel broadcast is sent before dismissing, so receivers learn that the
                // purchase was abandoned.
                sendCancelBroadcast();

                dismiss();
            }
        });

        // The handler must exist before the request is queued; it also receives the purchase
        // results sent from buy().
        infoHandler = new InfoHandler(this);
        // 发请求获取数据
        GetBuyMonthlyShowVoRequest request = new GetBuyMonthlyShowVoRequest(infoHandler);
        DDOriginalApp.getInstance().getRequestQueueManager().addRequest(request, "");

    }

    static class InfoHandler extends Handler {
        private final BuyMonthDialog outer;

        private InfoHandler(BuyMonthDialog outer) {
            this.outer = outer;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResultExpCode resultExpCode = null;
            switch (msg.what) {
                // Code 173 carries the plan list; a null object leaves showVo and the views
                // unchanged.
                case 173:
                    BuyMonthlyShowVo monthlyShowVo = (BuyMonthlyShowVo) msg.obj;
                    if (monthlyShowVo != null) {
                        outer.showVo = monthlyShowVo;
                        outer.updateBalance(monthlyShowVo.getMainBalance(), monthlyShowVo.getSubBalance());
                    }
                    break;
                case 174:
                    // With arg1 equal to 10003 the login screen opens and the dialog stays open;
                    // other failures show a toast and dismiss.
                    if (msg.arg1 == 10003) {
                        Intent intent = new Intent(outer.context, LoginActivity.class);
                        outer.context.startActivity(intent);
                        break;
                    }
                    // The server message is used only when obj is a ResultExpCode with non-empty
                    // text; otherwise a fixed string is shown.
                    if (msg.obj instanceof ResultExpCode)
                        resultExpCode = (ResultExpCode) msg.obj;
                    // 弹框错误消息
                    if (resultExpCode != null && !StringUtil.isEmpty(resultExpCode.getErrorMessage())) {
                        outer.showToast(resultExpCode.getErrorMessage());
                    } else {
                        outer.showToast(2131231041);
                    }
                    outer.dismiss();
                    break;
                // Code 175 shows a fixed toast and closes; code 176 follows the same message rule
                // as 174, without the login check.
                case 175:
                    outer.showToast(2131231202);
                    outer.dismiss();
                    break;

                case 176:
                    if (msg.obj instanceof ResultExpCode)
                        resultExpCode = (ResultExpCode) msg.obj;
                    if (resultExpCode != null && !StringUtil.isEmpty(resultExpCode.getErrorMessage())) {
                        outer.showToast(resultExpCode.getErrorMessage());
                    } else {
                        outer.showToast(2131231203);
                    }
                    outer.dismiss();
                    break;
            }
        }
    }

    /**
     * Does nothing while showVo is null. Otherwise it applies the -1 rule of the full-book dialog
     * to showVo, rebinds the first plan and resets selectedActivityId to it.
     */
    public final void updateBalance(int mainBalance, int subBalance) {
        if (showVo != null) {
            if (mainBalance != -1) {
                showVo.setMainBalance(mainBalance);
                showVo.setSubBalance(subBalance);
            } else {
                showVo.setSubBalance(showVo.getSubBalance() + subBalance);
            }
            // 设置余额
            StringBuilder balance = new StringBuilder();
            balance.append(context.getText(2131231196)).append(showVo.getMainBalance()).append(" | ").append(context.getText(2131231198)).append(showVo.getSubBalance());
            balanceView.setText(balance.toString());
            BuyMonthActivityInfo activityInfo = (BuyMonthActivityInfo) showVo.getActivityInfos().get(0);
            tabLayout1.setTag(activityInfo);
            // Days are turned into months by integer division: 90 gives 3, and 45 gives 1.
            days1View.setText(String.valueOf(activityInfo.getMonthlyBuyDays() / 30));
            titleView.setText(activityInfo.getActivityName());
            setPriceText(discount1View, activityInfo.getMonthlyPaymentPrice(), activityInfo.getMonthlyPaymentDiscount());
            bindActivityInfo(activityInfo);
            selectedActivityId = activityInfo.getActivityId();
            activityInfo = (BuyMonthActivityInfo) showVo.getActivityInfos().get(1);
            tabLayout2.setTag(activityInfo);
            days2View.setText(String.valueOf(activityInfo.getMonthlyBuyDays() / 30));
            setPriceText(discount2View, activityInfo.getMonthlyPaymentPrice(), activityInfo.getMonthlyPaymentDiscount());
            activityInfo = (BuyMonthActivityInfo) showVo.getActivityInfos().get(2);
            tabLayout3.setTag(activityInfo);
            days3View.setText(String.valueOf(activityInfo.getMonthlyBuyDays() / 30));
            setPriceText(discount3View, activityInfo.getMonthlyPaymentPrice(), activityInfo.getMonthlyPaymentDiscount());
        }
    }

    private void setPriceText(TextView view, int price, int discount) {
        // A discount of exactly 10 shows the plain price with no discount label.
        if (discount == 10) {
            view.setText(String.valueOf(price) + context.getString(2131231196));
        } else {
            String priceStr = null;
            // Prices above 10000 are shown in ten-thousands with one decimal, e.g. 12345 gives
            // "1.2" plus the large unit; exactly 10000 stays "10000".
            if (price > 10000) {
                DecimalFormat df = new DecimalFormat("#0.0");
                priceStr = df.format((float) price / 10000) + context.getString(2131231197) + " ";
            } else
                priceStr = String.valueOf(price) + context.getString(2131231196) + " ";
            String discountStr = String.valueOf(discount) + context.getString(2131231195);
            // Both spans cover only the discount part, which starts after priceStr and its
            // trailing space.
            SpannableStringBuilder ssb = new SpannableStringBuilder(priceStr + discountStr);
            ssb.setSpan(new BackgroundColorSpan(context.getResources().getColor(2131099807)), priceStr.length(), priceStr.length() + discountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // EXCLUSIVE_INCLUSIVE lets text appended at the end take the foreground color; the
            // background span does not grow.
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(2131099658)), priceStr.length(), priceStr.length() + discountStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            view.setText(ssb);
        }
    }

    private void bindActivityInfo(BuyMonthActivityInfo activityInfo) {
        titleView.setText(activityInfo.getActivityName());
        // The struck-through original price is shown only when it differs from the current price.
        if (activityInfo.getMonthlyPaymentOriginalPrice() != activityInfo.getMonthlyPaymentPrice()) {
            String price = String.valueOf(activityInfo.getMonthlyPaymentOriginalPrice());
            originalPriceView.setVisibility(View.VISIBLE);
            originalPriceView.setText(price);
        } else
            originalPriceView.setVisibility(View.GONE);
        priceView.setText(activityInfo.getMonthlyPaymentPrice() + context.getString(2131231196));
        // Only the main balance is compared, unlike the full-book dialog, which adds sub; e.g.
        // main 10 and price 30 shows a shortfall of 20 and sets canBuy to false.
        if (showVo.getMainBalance() < activityInfo.getMonthlyPaymentPrice()) {
            insufficientHintView.setVisibility(View.VISIBLE);
            insufficientHintView.setText(
                    context.getString(2131231039)
                            + (activityInfo.getMonthlyPaymentPrice() - showVo.getMainBalance()) +
                            context.getString(2131231196));
            buyButton.setText(2131231078);
            canBuy = false;
        } else {
            insufficientHintView.setVisibility(View.GONE);
            buyButton.setText(2131231030);
            canBuy = true;
        }

    }

    @Override
    public final void onBuyResult(BuyInfo buyInfo, boolean fullAuth) {
    }

    /**
     * 购买按钮
     */
    protected final void buy() {
        // Pressing buy before any plan has been bound opens the recharge screen, because canBuy is
        // still false.
        if (canBuy) {
            // The result comes back to infoHandler, which toasts and dismisses on codes 175 and
            // 176.
            BuyMediaRequest request = new BuyMediaRequest(selectedActivityId, infoHandler);
            DDOriginalApp.getInstance().getRequestQueueManager().addRequest(request, "");
        } else {
            Intent toRecharge = new Intent(context, PersonalRechargeActivity.class);
            context.startActivity(toRecharge);
        }

    }

    /**
     * Must be set before the user goes back, since both back paths read it.
     */
    public final void setSource(int source) {
        this.source = source;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true; unlike the back button, an unknown source here
            // sends the cancel broadcast.
            case KeyEvent.KEYCODE_BACK:
                if (source == 1) {
                    BuyDialogManager.getInstance().getChapterDialog().show();
                } else if (source == 2) {
                    BuyDialogManager.getInstance().getFullDialog().show();
                } else {
                    sendCancelBroadcast();
                }
                dismiss();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void sendCancelBroadcast() {
        // Any receiver registered for this action is notified that the dialog was cancelled.
        Intent intent = new Intent("android.original.broadcast.buy_dialog_cancel");
        context.sendBroadcast(intent);
    }
}
