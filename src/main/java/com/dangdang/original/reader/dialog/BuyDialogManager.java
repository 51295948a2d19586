/*
 * Process-wide holder that lazily creates one each of the chapter, full-book and month purchase
 * dialogs on the Context given to init, and remembers which one it handed out last. showBuyDialog
 * opens the right dialog for an unbought chapter. updateBalance pushes new balances into every
 * dialog created so far, and release drops the dialogs and the instance. init must run before
 * getInstance returns anything but null.
 */
package com.dangdang.original.reader.dialog;

import android.content.Context;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.ui.IDialog;
import com.dangdang.original.reader.domain.BuyInfo;
import com.dangdang.original.reader.domain.OriginalChapter;

public class BuyDialogManager
{
  /**
   * Set only by init; a second init call with another Context keeps the first manager.
   */
  private static BuyDialogManager instance;
  private BuyChapterDialog chapterDialog;
  private Context context;
  /**
   * The last dialog returned by a getter; showBuyDialog checks it so it opens nothing while that
   * dialog is showing.
   */
  private IDialog currentDialog;
  private BuyFullDialog fullDialog;
  private BuyMonthDialog monthDialog;
  
  private BuyDialogManager(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public static void init(Context paramContext)
  {
    if (instance == null) {
      instance = new BuyDialogManager(paramContext);
    }
  }
  
  public static BuyDialogManager getInstance()
  {
    return instance;
  }
  
  public final BuyChapterDialog getChapterDialog()
  {
    if (this.chapterDialog == null) {
      this.chapterDialog = new BuyChapterDialog(this.context);
    }
    // Each fetch resets the mode to 0, so a caller that wants mode 2 must call setMode afterwards,
    // as BuyFullDialog does.
    this.chapterDialog.setMode(0);
    this.currentDialog = this.chapterDialog;
    return this.chapterDialog;
  }
  
  public final void updateBalance(int paramInt1, int paramInt2)
  {
    if (this.chapterDialog != null) {
      this.chapterDialog.updateBalance(paramInt1, paramInt2);
    }
    if (this.fullDialog != null) {
      this.fullDialog.updateBalance(paramInt1, paramInt2);
    }
    if (this.monthDialog != null) {
      this.monthDialog.updateBalance(paramInt1, paramInt2);
    }
  }
  
  public final void showBuyDialog(BaseChapter paramBaseChapter, boolean paramBoolean)
  {
    // Only OriginalChapter carries purchase data. A null chapter, another chapter type, an already
    // bought chapter or a missing BuyInfo opens nothing.
    if ((paramBaseChapter != null) && ((paramBaseChapter instanceof OriginalChapter)))
    {
      OriginalChapter localOriginalChapter = (OriginalChapter)paramBaseChapter;
      if (!localOriginalChapter.isBought())
      {
        BuyInfo localBuyInfo = localOriginalChapter.getBuyInfo();
        if ((localBuyInfo != null) && ((this.currentDialog == null) || (!this.currentDialog.isShowing())))
        {
          // A support flag of 1 opens the full-book dialog; any other value goes straight to the
          // chapter dialog.
          if (localBuyInfo.getIsSupportFullBuy() == 1) {
            this.currentDialog = getFullDialog();
          } else {
            this.currentDialog = getChapterDialog();
          }
          ((IBuyDialog)this.currentDialog).onBuyResult(localBuyInfo, paramBoolean);
          this.currentDialog.show();
        }
      }
    }
  }
  
  public final BuyFullDialog getFullDialog()
  {
    if (this.fullDialog == null) {
      this.fullDialog = new BuyFullDialog(this.context);
    }
    this.currentDialog = this.fullDialog;
    return this.fullDialog;
  }
  
  public final BuyMonthDialog getMonthDialog()
  {
    if (this.monthDialog == null) {
      this.monthDialog = new BuyMonthDialog(this.context);
    }
    this.currentDialog = this.monthDialog;
    return this.monthDialog;
  }
  
  public final void release()
  {
    this.chapterDialog = null;
    this.fullDialog = null;
    this.monthDialog = null;
    // After this, getInstance returns null until init runs again, which builds a fresh manager
    // with new dialogs.
    instance = null;
  }
}
