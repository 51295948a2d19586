package com.dangdang.original.personal.activity;

import android.view.View;

import com.dangdang.original.common.ui.UnbindWeiboDialog;

/**
 * Set as the cancel listener. It only closes the dialog and leaves the binding as it is.
 */
class PersonalSettingActivity$2 implements View.OnClickListener {
   final PersonalSettingActivity activity;
   final UnbindWeiboDialog dialog;

   PersonalSettingActivity$2(PersonalSettingActivity activity, UnbindWeiboDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      dialog.dismiss();
   }
}
