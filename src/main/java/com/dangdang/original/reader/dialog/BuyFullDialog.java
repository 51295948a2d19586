/*
 * Dialog offering to buy a whole book. onBuyResult fills in the sale name, sale price, a formatted
 * word count and balances from a BuyInfo. updateBalance shows either the buy button or the
 * recharge controls, depending on whether main plus sub balance covers the sale price. Buying
 * sends a BuyMediaRequest whose reply goes to a ResultHandler bound to this dialog, which reads
 * buyInfo and autoBuy when it jumps to the chapter. Other controls switch to the month dialog or
 * to the chapter dialog in mode 2 with the same BuyInfo, open recharge, or cancel.
 */
package com.dangdang.original.reader.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.ui.IDialog;
import com.dangdang.original.network.request.BuyMediaRequest;
import com.dangdang.original.personal.activity.PersonalRechargeActivity;
import com.dangdang.original.reader.config.ReadInfo;
import com.dangdang.original.reader.domain.BuyInfo;

import java.text.DecimalFormat;

public class BuyFullDialog extends IDialog
  implements IBuyDialog
{
  /**
   * Package-visible, like buyInfo, so that ResultHandler can read both when the purchase reply
   * arrives; both hold the values from the latest onBuyResult.
   */
  boolean autoBuy;
  BuyInfo buyInfo;
  private TextView buyButton;
  private View insufficientPanel;
  private TextView priceView;
  private TextView balanceView;
  /**
   * Created with the dialog and reused for every request it sends.
   */
  private Handler resultHandler = new ResultHandler(this);
  private TextView titleView;
  private TextView wordCountView;
  private TextView rechargeButton;
  
  public BuyFullDialog(Context paramContext)
  {
    super(paramContext, 2131296270);
  }
  
  final void sendCancelBroadcast()
  {
    Intent localIntent = new Intent("android.original.broadcast.buy_dialog_cancel");
    this.context.sendBroadcast(localIntent);
  }
  
  @Override
  public final void initViews()
  {
    setContentView(2130903083);
    this.titleView = ((TextView)findViewById(2131362043));
    this.wordCountView = ((TextView)findViewById(2131362044));
    this.priceView = ((TextView)findViewById(2131362045));
    this.balanceView = ((TextView)findViewById(2131362046));
    this.buyButton = ((TextView)findViewById(2131362054));
    this.buyButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        BuyFullDialog.this.buyFull();
      }
    });
    findViewById(2131362057).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        BuyMonthDialog localBuyMonthDialog = BuyDialogManager.getInstance().getMonthDialog();
        // Source 2 marks this dialog as the opener, where the chapter dialog passes 1.
        localBuyMonthDialog.setSource(2);
        localBuyMonthDialog.show();
        BuyFullDialog.this.dismiss();
      }
    });
    findViewById(2131362056).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // The chapter dialog gets this dialog's BuyInfo and auto-buy flag, and then mode 2, so
        // that its back key and full-book button lead back here.
        BuyChapterDialog localBuyChapterDialog = BuyDialogManager.getInstance().getChapterDialog();
        localBuyChapterDialog.onBuyResult(BuyFullDialog.this.buyInfo, BuyFullDialog.this.autoBuy);
        localBuyChapterDialog.setMode(2);
        localBuyChapterDialog.show();
        BuyFullDialog.this.dismiss();
      }
    });
    findViewById(2131362042).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        BuyFullDialog.this.sendCancelBroadcast();
        BuyFullDialog.this.dismiss();
      }
    });
    this.insufficientPanel = findViewById(2131362053);
    this.rechargeButton = ((TextView)findViewById(2131362055));
    this.rechargeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        Intent localIntent = new Intent(BuyFullDialog.this.context, PersonalRechargeActivity.class);
        BuyFullDialog.this.context.startActivity(localIntent);
      }
    });
  }
  
  /**
   * Same -1 rule as the chapter dialog, but the check below uses the sale price instead of the
   * chapter price.
   */
  public final void updateBalance(int paramInt1, int paramInt2)
  {
    if (this.buyInfo != null)
    {
      // -1 keeps the main balance and adds paramInt2 to the sub balance
      if (paramInt1 != -1)
      {
        this.buyInfo.setMainBalance(paramInt1);
        this.buyInfo.setSubBalance(paramInt2);
      }
      else
      {
        this.buyInfo.setSubBalance(this.buyInfo.getSubBalance() + paramInt2);
      }
      StringBuilder localStringBuilder = new StringBuilder().append(this.context.getText(2131231196)).append(this.buyInfo.getMainBalance()).append(" | ").append(this.context.getText(2131231198)).append(this.buyInfo.getSubBalance());
      this.balanceView.setText(localStringBuilder.toString());
      // With main 100, sub 20 and sale price 150, the sum of 120 is below 150, so the buy button
      // hides and the insufficient panel and recharge button show.
      if (this.buyInfo.getMainBalance() + this.buyInfo.getSubBalance() < this.buyInfo.getSalePrice())
      {
        this.buyButton.setVisibility(8);
        this.insufficientPanel.setVisibility(0);
        this.rechargeButton.setVisibility(0);
      }
      else
      {
        this.insufficientPanel.setVisibility(8);
        this.buyButton.setVisibility(0);
        this.rechargeButton.setVisibility(8);
      }
    }
  }
  
  @Override
  public final void onBuyResult(BuyInfo paramBuyInfo, boolean paramBoolean)
  {
    this.buyInfo = paramBuyInfo;
    this.autoBuy = paramBoolean;
    if (this.buyInfo != null)
    {
      this.titleView.setText(this.buyInfo.getSaleName());
      this.priceView.setText(this.buyInfo.getSalePrice() + this.context.getString(2131231194));
      // Counts of 10000 or more are shown in units of ten thousand with one decimal: 123456 words
      // gives 12.3456, formatted as 12.3 followed by one unit string. Smaller counts are shown
      // whole, followed by another unit string.
      if (this.buyInfo.getMediaWordCnt() >= 10000L)
      {
        float f = (float)this.buyInfo.getMediaWordCnt() / 10000.0F;
        DecimalFormat localDecimalFormat = new DecimalFormat("#0.0");
        this.wordCountView.setText(localDecimalFormat.format(f) + this.context.getString(2131230969));
      }
      else
      {
        this.wordCountView.setText(this.buyInfo.getMediaWordCnt() + this.context.getString(2131230968));
      }
      updateBalance(this.buyInfo.getMainBalance(), this.buyInfo.getSubBalance());
    }
  }
  
  /**
   * This only starts the request. setBought runs and the dialog closes at once, before any
   * reply arrives. The chapter jump happens later in ResultHandler.
   */
  protected final void buyFull()
  {
    // buyInfo must have been set by onBuyResult; the request carries type 1, the sale id, the
    // media id and two empty strings, and is sent under the tag "full".
    DDOriginalApp.getApp().sendRequest(new BuyMediaRequest(1, this.buyInfo.getSaleId(), this.buyInfo.getMediaId(), "", "", this.resultHandler), "full");
    ReadInfo.getInstance().setBought();
    dismiss();
  }
  
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    switch (paramInt)
    {
    // Here the back key always cancels, unlike the chapter dialog in mode 2, and the key is
    // consumed.
    case 4: 
      sendCancelBroadcast();
      dismiss();
      bool = true;
      break;
    default: 
      bool = super.onKeyDown(paramInt, paramKeyEvent);
      break;
    }
    return bool;
  }
}
