package com.dangdang.original.personal.activity;

import com.dangdang.original.R;
import com.dangdang.zframework.utils.UiUtil;

/**
 * Posted to the activity's handler from the delete thread. The toast is therefore shown through
 * the handler, not from the worker.
 */
class PersonalSettingActivity$RemoveFile$1 implements Runnable {
   final PersonalSettingActivity$RemoveFile removeFile;

   PersonalSettingActivity$RemoveFile$1(PersonalSettingActivity$RemoveFile removeFile) {
      this.removeFile = removeFile;
   }

   @Override
   public void run() {
      UiUtil.showToast(R.string.clean_success);
   }
}
