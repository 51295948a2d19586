/*
 * Dialog offering to buy a single chapter. onBuyResult fills in the title, price, word count and
 * balances from a BuyInfo. updateBalance then shows either a buy panel or a recharge panel,
 * depending on whether main plus sub balance covers the chapter price. Buying stores the auto-buy
 * choice and asks the function manager to jump to the chapter with a forced reload. Other controls
 * hand over to the month or full-book dialogs from BuyDialogManager, open the recharge screen, or
 * cancel; mode decides which hand-over button is visible and what the back key does.
 */
package com.dangdang.original.reader.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.IDialog;
import com.dangdang.original.personal.activity.PersonalRechargeActivity;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.config.ReadInfo;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.manager.GoToParams;

public class BuyChapterDialog extends IDialog
  implements IBuyDialog
{
  /**
   * Its selected state is the auto-buy choice; onBuyResult resets it to selected each time new
   * data arrives.
   */
  ImageView autoBuyCheck;
  /**
   * Set by onBuyResult; updateBalance does nothing while it is null.
   */
  private BuyInfo buyInfo;
  private TextView buyButton;
  private TextView chapterTitleView;
  private LinearLayout sufficientPanel;
  private TextView wordCountView;
  private TextView priceView;
  private TextView balanceView;
  /**
   * 2 when opened from the full-book dialog; BuyDialogManager.getChapterDialog resets it to 0 on
   * every fetch.
   */
  private int mode;
  private LinearLayout rechargePanel;
  /**
   * Passed in with the BuyInfo; when true the chapter jump is animated.
   */
  private boolean autoBuy;
  
  public BuyChapterDialog(Context paramContext)
  {
    super(paramContext, 2131296270);
  }
  
  final void sendCancelBroadcast()
  {
    // The cancel goes out as a broadcast with this action rather than as a direct call, so any
    // registered receiver can react.
    Intent localIntent = new Intent("android.original.broadcast.buy_dialog_cancel");
    this.context.sendBroadcast(localIntent);
  }
  
  @Override
  public final void initViews()
  {
    setContentView(2130903082);
    this.chapterTitleView = ((TextView)findViewById(2131362043));
    this.wordCountView = ((TextView)findViewById(2131362044));
    this.priceView = ((TextView)findViewById(2131362045));
    this.balanceView = ((TextView)findViewById(2131362046));
    this.buyButton = ((TextView)findViewById(2131362049));
    this.buyButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        BuyChapterDialog.this.buyChapter();
      }
    });
    findViewById(2131362050).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // The month dialog is given source 1 and shown before this one is dismissed;
        // getMonthDialog also makes it the manager's current dialog.
        BuyMonthDialog localBuyMonthDialog = BuyDialogManager.getInstance().getMonthDialog();
        localBuyMonthDialog.setSource(1);
        localBuyMonthDialog.show();
        BuyChapterDialog.this.dismiss();
      }
    });
    this.autoBuyCheck = ((ImageView)findViewById(2131362048));
    this.autoBuyCheck.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        BuyChapterDialog.this.autoBuyCheck.setSelected(!BuyChapterDialog.this.autoBuyCheck.isSelected());
      }
    });
    findViewById(2131362041).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // getFullDialog makes the full-book dialog current again, and it is reshown with whatever
        // BuyInfo it last received.
        BuyDialogManager.getInstance().getFullDialog().show();
        BuyChapterDialog.this.dismiss();
      }
    });
    findViewById(2131362042).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        BuyChapterDialog.this.sendCancelBroadcast();
        BuyChapterDialog.this.dismiss();
      }
    });
    this.sufficientPanel = ((LinearLayout)findViewById(2131362047));
    this.rechargePanel = ((LinearLayout)findViewById(2131362051));
    findViewById(2131362052).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // This dialog stays open while the recharge screen runs; new balances can be pushed in
        // later through BuyDialogManager.updateBalance.
        Intent localIntent = new Intent(BuyChapterDialog.this.context, PersonalRechargeActivity.class);
        BuyChapterDialog.this.context.startActivity(localIntent);
      }
    });
  }
  
  /**
   * For example, with main 30 and sub 5, a call of (-1, 10) leaves main 30 and sub 15, while (40,
   * 0) gives main 40 and sub 0.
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
      // Both balances together are compared with the chapter price. With main 30, sub 15 and price
      // 50, the sum of 45 is below 50, so the recharge panel replaces the buy panel. At exactly 50
      // the buy panel shows.
      if (this.buyInfo.getMainBalance() + this.buyInfo.getSubBalance() < this.buyInfo.getChapterPrice())
      {
        this.sufficientPanel.setVisibility(8);
        this.rechargePanel.setVisibility(0);
      }
      else
      {
        this.rechargePanel.setVisibility(8);
        this.sufficientPanel.setVisibility(0);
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
      this.chapterTitleView.setText(this.buyInfo.getChapterTitle());
      this.priceView.setText(this.buyInfo.getChapterPrice() + this.context.getString(2131231194));
      this.wordCountView.setText("" + this.buyInfo.getWordCnt());
      // Running updateBalance with the stored balances renders the balance text and picks the buy
      // or recharge panel.
      updateBalance(this.buyInfo.getMainBalance(), this.buyInfo.getSubBalance());
      // Auto-buy starts checked for every new BuyInfo, whatever the previous choice was.
      this.autoBuyCheck.setSelected(true);
    }
  }
  
  protected final void buyChapter()
  {
    // The check state is saved before the jump; a checked box also turns on the prestrain switch
    // in the config manager.
    ReadInfo.getInstance().setAutoBuy(this.autoBuyCheck.isSelected());
    if (this.autoBuyCheck.isSelected()) {
      OriginalConfigManager.getInstance().setPrestrainSwitchStatus(true);
    }
    // The chapter is looked up by the id in buyInfo, so buyInfo must already have been set by
    // onBuyResult.
    BaseChapter localBaseChapter = DDReadApp.getInstance().getBookManager().getChapterById(this.buyInfo.getChapterId());
    GoToParams localGoToParams = new GoToParams();
    localGoToParams.setChapter(localBaseChapter);
    localGoToParams.setPageIndex(0);
    if (this.autoBuy) {
      localGoToParams.setAnimated(true);
    }
    // Unlike the jump in ResultHandler after a full purchase, this one forces a reload.
    localGoToParams.setForceReload(true);
    DDFunctionManager.getInstance().execute("function.code.gotopage.chapter", localGoToParams);
    dismiss();
    ReadInfo.getInstance().setBought();
  }
  
  public final void setMode(int paramInt)
  {
    // Mode 2 hides the month button and shows the full-book button. Any other mode shows the month
    // button and makes the full-book button invisible while it keeps its layout space.
    this.mode = paramInt;
    if (this.mode == 2)
    {
      findViewById(2131362050).setVisibility(8);
      findViewById(2131362041).setVisibility(0);
    }
    else
    {
      findViewById(2131362050).setVisibility(0);
      findViewById(2131362041).setVisibility(4);
    }
  }
  
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    switch (paramInt)
    {
    // In mode 2 the back key returns to the full-book dialog instead of cancelling; in every other
    // mode it broadcasts the cancel. Either way the key is consumed.
    case 4: 
      if (this.mode == 2) {
        BuyDialogManager.getInstance().getFullDialog().show();
      } else {
        sendCancelBroadcast();
      }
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
