package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.store.domain.BuyLuckyBagShowVo;
import com.dangdang.zframework.utils.UiUtil;

import java.util.List;

class BuyLuckyBagActivity$2 extends Handler{
  final BuyLuckyBagActivity activity;

  BuyLuckyBagActivity$2(BuyLuckyBagActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    // Codes other than 175, 176 and 227 fall through with no effect.
    super.handleMessage(message);

    switch (message.what)
    {
      case 175:
        // A reply arriving after the activity started finishing must not touch its views.
        if (this.activity.isFinishing()) {
          return;
        }
        this.activity.hideLoading(this.activity.mRootView);
        UiUtil.showToast(2131230913);
        Intent intent = new Intent();
        // Reads selectedBag, which is the bag that was chosen when buyLuckyBag sent the request.
        intent.putExtra("count", this.activity.selectedBag.getPrizeQuantity());
        intent.putExtra("balanceConsumed", this.activity.selectedBag.getPrizePrice());
        // -1 is RESULT_OK; the caller receives the bag count and the balance consumed.
        this.activity.setResult(-1, intent);
        this.activity.finish();
        break;
      case 176:
        if (this.activity.isFinishing()) {
          return;
        }
        this.activity.hideLoading(this.activity.mRootView);
        UiUtil.showToast(2131230914);
        // Failure keeps the activity open so the user can try again.
        return;
      case 227:
        List bags = (List)message.obj;
        int mainBalance = message.arg1;
        int subBalance = message.arg2;
        // Saved first, so refreshRechargePrompt and the balance text below read the new balances.
        AccountManager.getInstance().saveBalances(mainBalance, subBalance);
        // The options are filled only when exactly three bags arrive. Otherwise they stay as they
        // were, but the balance is still refreshed.
        if (bags.size() == 3) {
          String priceUnit = this.activity.getString(2131231196);
          this.activity.mBuyLuckyBagTv1.setText(((BuyLuckyBagShowVo)bags.get(0)).getPrizePrice() + priceUnit);
          this.activity.mDialogBuyLuckySelect1.setTag(bags.get(0));
          this.activity.mBuyLuckyBagTv2.setText(((BuyLuckyBagShowVo)bags.get(1)).getPrizePrice() + priceUnit);
          this.activity.mDialogBuyLuckySelect2.setTag(bags.get(1));
          this.activity.mBuyLuckyBagTv3.setText(((BuyLuckyBagShowVo)bags.get(2)).getPrizePrice() + priceUnit);
          this.activity.mDialogBuyLuckySelect3.setTag(bags.get(2));
          // The first bag is the default selection, so the prompt and button match it right away.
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
        // Same formatting as the recharge receiver: only the digits are styled.
        builder.setSpan(new ForegroundColorSpan(-65536), label.length(), label.length() + balanceText.length(), 34);
        builder.setSpan(new StyleSpan(1), label.length(), label.length() + balanceText.length(), 34);
        this.activity.mBalanceTv.setText(builder);
    }
  }
}
