package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.dangdang.original.common.manager.AccountManager;

class BuyLuckyBagActivity$1 extends BroadcastReceiver{
  final BuyLuckyBagActivity activity;

  BuyLuckyBagActivity$1(BuyLuckyBagActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Other actions are ignored. Missing extras default to 0, and those zeros are saved as the
    // balances.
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
      // The span covers only the balance digits. With a label of length 4 and balance "120", it
      // spans [4, 7).
      builder.setSpan(new ForegroundColorSpan(-65536), label.length(), label.length() + balanceText.length(), 34);
      builder.setSpan(new StyleSpan(1), label.length(), label.length() + balanceText.length(), 34);
      this.activity.mBalanceTv.setText(builder);
    }
  }
}
