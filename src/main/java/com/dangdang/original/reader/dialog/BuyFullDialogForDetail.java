/*
 * Shows a prompt for buying a whole book. setSaleDetail fills the title, price and word count from
 * the first media in the sale detail, then checks the cached account balance. onStart requests
 * fresh user info, and InfoHandler passes the reply back into updateBalance. updateBalance stores
 * the balances on the shared account user, shows them, and switches between the buy layout and the
 * recharge layout depending on whether main plus sub balance covers the price. The buy button
 * sends a purchase whose result goes to the Handler given to setSaleDetail, then closes the
 * dialog.
 */
package com.dangdang.original.reader.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.IDialog;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.personal.activity.PersonalRechargeActivity;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSaleDetail;

import java.text.DecimalFormat;

/**
 * 全本购买弹窗
 */
public class BuyFullDialogForDetail extends IDialog {

    /**
     * Handler given by setSaleDetail; it receives the result of the purchase request sent in
     * buy(), since this dialog closes right after sending.
     */
    private Handler callback;
    /**
     * Receives the user-info reply for the request queued in onStart; created in initViews, so it
     * must exist before onStart runs.
     */
    private Handler infoHandler;
    private TextView balanceView;
    private LinearLayout enoughLayout;
    private LinearLayout rechargeLayout;
    private TextView titleView;
    private TextView priceView;
    private TextView wordCountView;
    private TextView buyButton;
    /**
     * First media of the sale detail; set only when the media list is non-empty, and buy() reads
     * it without a check.
     */
    private StoreBook book;
    private StoreSaleDetail saleDetail;

    public BuyFullDialogForDetail(Context context) {
        super(context, 2131296270);
    }

    @Override
    public final void initViews() {
        setContentView(2130903084);

        titleView = (TextView) findViewById(2131362059);
        wordCountView = (TextView) findViewById(2131362060);
        priceView = (TextView) findViewById(2131362061);
        balanceView = (TextView) findViewById(2131362062);
        buyButton = (TextView) findViewById(2131362064);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });

        findViewById(2131362058).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        enoughLayout = (LinearLayout) findViewById(2131362063);
        rechargeLayout = (LinearLayout) findViewById(2131362053);

        // 充值按钮
        findViewById(2131362055).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge screen without dismissing this dialog.
                Intent intent = new Intent(context, PersonalRechargeActivity.class);
                context.startActivity(intent);
            }
        });

        infoHandler = new InfoHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 请求用户信息以刷新余额
        GetUserInfoRequest infoRequest = new GetUserInfoRequest(null, infoHandler);
        // Message code 120 carries a PersonalUser whose balances refresh the view; code 119 only
        // shows a toast and leaves the balance shown by setSaleDetail.
        DDOriginalApp.getInstance().getRequestQueueManager().addRequest(infoRequest, "");
    }

    /**
     * Static handler that reaches the dialog only through its explicit outer field.
     */
    static class InfoHandler extends Handler {
        private final BuyFullDialogForDetail outer;

        private InfoHandler(BuyFullDialogForDetail outer) {
            this.outer = outer;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 119:
                    outer.showToast(2131231130);
                    break;
                case 120:
                    PersonalUser user = (PersonalUser) msg.obj;
                    outer.updateBalance(user.getMainBalance(), user.getSubBalance());
                    break;
            }
        }
    }

    public final void setSaleDetail(StoreSaleDetail saleDetail, Handler callback) {
        this.callback = callback;
        this.saleDetail = saleDetail;
        // With a null sale detail or an empty media list, callback and saleDetail are still stored
        // but no view is filled.
        if (this.saleDetail != null && this.saleDetail.getMediaList() != null && this.saleDetail.getMediaList().size() > 0) {
            //书的信息
            book = (StoreBook) saleDetail.getMediaList().get(0);
            titleView.setText(book.getTitle());
            // No activity type means the regular price is shown; otherwise the activity price is
            // shown, and one that truncates to 0 shows a separate string instead of a number.
            if (TextUtils.isEmpty(this.saleDetail.getActivityType())) {
                // The int cast truncates, so a price of 2.9 is shown as 2.
                priceView.setText((int) this.saleDetail.getPrice() + context.getString(2131231194));

            } else {
                priceView.setText((int) this.saleDetail.getActivityPrice() == 0
                        ? context.getString(2131230829)
                        : (int) this.saleDetail.getActivityPrice() + context.getString(2131231194));
            }
            //如果不少于1w字，则显示xx.x万字
            if (book.getWordCnt() >= 10000) {
                float val = (float) book.getWordCnt() / 10000;
                DecimalFormat df = new DecimalFormat("#0.0");
                wordCountView.setText(df.format(val) + context.getString(2131230969));
            } else {
                wordCountView.setText(book.getWordCnt() + context.getString(2131230968));
            }

            //取得当前余额
            AccountManager accountManager = AccountManager.getInstance();
            // Passes the cached balances in, so unless main is -1 they are written back unchanged
            // before the layouts are chosen.
            updateBalance(accountManager.getUser().getMainBalance(), accountManager.getUser().getSubBalance());
        }
    }

    /**
     * mainBalance 为 -1 时，只在原 subBalance 上累加传入的 subBalance
     */
    public final void updateBalance(int main, int sub) {
        int price = 0;

        // This user object comes from AccountManager, so the balance changes made here are visible
        // to other code that uses that manager.
        PersonalUser user = AccountManager.getInstance().getUser();
        // When main is not -1, both balances are replaced; with -1, only sub is added, e.g. an
        // existing sub of 20 plus 5 gives 25 and main stays as it was.
        if (main != -1) {
            user.setMainBalance(main);
            user.setSubBalance(sub);
        } else {
            user.setSubBalance(user.getSubBalance() + sub);
        }

        // 设置余额
        StringBuilder balance = new StringBuilder();
        balance.append(context.getText(2131231196)).append(user.getMainBalance()).append(" | ").append(context.getText(2131231198)).append(user.getSubBalance());
        balanceView.setText(balance.toString());
        // Without a sale detail only the balance text changes; the two layouts keep their previous
        // visibility.
        if (this.saleDetail == null) {
            return;
        }

        // 取得价格
        if (TextUtils.isEmpty(this.saleDetail.getActivityType())) {
            price = (int) this.saleDetail.getPrice();
        } else {
            price = (int) this.saleDetail.getActivityPrice();
        }
        // 余额是否够
        if (user.getMainBalance() + user.getSubBalance() < price) {// 不够
            enoughLayout.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
            enoughLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 购买按钮
     */
    protected final void buy() {
        // Relies on saleDetail and book from setSaleDetail; the result is delivered to callback,
        // and the dialog closes without waiting for it.
        BuyMediaRequest buyFullRequest = new BuyMediaRequest(1, saleDetail.getSaleId(), book.getMediaId(), "", "", callback);
        DDOriginalApp.getApp().sendRequest(buyFullRequest, "full");
        dismiss();
    }

}
