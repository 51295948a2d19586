package com.dangdang.original.personal.activity;

import android.content.Context;

import com.dangdang.zframework.utils.BitmapUtil;

import java.io.File;

/**
 * Deletes the renamed cache directory on its own thread. When done, it posts the success toast
 * through the activity's handler.
 */
public class PersonalSettingActivity$RemoveFile
      implements
         Runnable
{
   private Context context;
   private String filePath;
   private boolean notifyWhenDone;

   final PersonalSettingActivity outerActivity;

   public PersonalSettingActivity$RemoveFile(PersonalSettingActivity personalSettingActivity, Context context, String filePath) {
      outerActivity = personalSettingActivity;
      this.context = context;
      this.filePath = filePath;
      // The constructor always enables the notification.
      notifyWhenDone = true;
   }

   public void start()
   {
      // Every call starts a new thread.
      new Thread(this).start();
   }

   @Override
   public void run()
   {
      BitmapUtil.deleteFile(new File(filePath));
      if (notifyWhenDone)
      {
         outerActivity.handler.postDelayed(new PersonalSettingActivity$RemoveFile$1(this), 0);
      }
   }
}
