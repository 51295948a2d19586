package com.dangdang.original.personal.activity;

import android.view.View;

import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.original.common.ui.UnbindWeiboDialog;

/**
 * Set as the dialog's confirm listener. It logs out of Sina and refreshes the labels before the
 * dialog closes.
 */
class PersonalSettingActivity$1 implements View.OnClickListener {
   final PersonalSettingActivity activity;
   final UnbindWeiboDialog dialog;

   PersonalSettingActivity$1(PersonalSettingActivity activity, UnbindWeiboDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      activity.sinaShareHandle.logout(new ShareData(), activity);
      activity.refreshShareStatus();
      dialog.dismiss();
   }
}
