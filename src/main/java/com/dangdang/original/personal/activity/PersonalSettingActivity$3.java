package com.dangdang.original.personal.activity;

import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.ddsharesdk.domain.ShareData;

/**
 * Posted by onShareFailure with a 1000 ms delay. It registers the activity as the share listener
 * again.
 */
class PersonalSettingActivity$3 implements Runnable {
   final PersonalSettingActivity activity;

   PersonalSettingActivity$3(PersonalSettingActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      ShareListenerManager.getInstance().setShareListener(new ShareData(), activity);
   }
}
