/*
 * Handles the reply messages of a full-book purchase started by BuyFullDialog. Only message code
 * 175 acts. It looks up the chapter named in the dialog's BuyInfo and jumps to its first page
 * without forcing a reload, animated when the dialog's autoBuy flag is set. It then dismisses the
 * dialog, and any other code is ignored.
 */
package com.dangdang.original.reader.dialog;

import android.os.Handler;
import android.os.Message;

import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.manager.GoToParams;

class ResultHandler extends Handler
{
  /**
   * Read when the message is handled, so the jump uses whatever buyInfo and autoBuy the dialog
   * holds then, not what it held when the request was sent.
   */
  final BuyFullDialog dialog;
  
  ResultHandler(BuyFullDialog paramBuyFullDialog)
  {
    this.dialog = paramBuyFullDialog;
  }
  
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    switch (paramMessage.what)
    {
    case 175: 
      // go to the chapter of the bought media
      BaseChapter localBaseChapter = DDReadApp.getInstance().getBookManager().getChapterById(this.dialog.buyInfo.getChapterId());
      GoToParams localGoToParams = new GoToParams();
      localGoToParams.setChapter(localBaseChapter);
      localGoToParams.setPageIndex(0);
      if (this.dialog.autoBuy) {
        localGoToParams.setAnimated(true);
      }
      localGoToParams.setForceReload(false);
      DDFunctionManager.getInstance().execute("function.code.gotopage.chapter", localGoToParams);
      this.dialog.dismiss();
      break;
    default: 
      break;
    }
  }
}
