package com.dangdang.original.personal.activity;

import android.view.View;

import com.dangdang.original.R;
import com.dangdang.original.network.request.DeleteBarrageCommentByIdsRequest;

import java.util.ArrayList;

class PersonalSpitslotActivity$1 implements View.OnClickListener {
   final PersonalSpitslotActivity activity;

   PersonalSpitslotActivity$1(PersonalSpitslotActivity personalspitslotactivity)
   {
      activity = personalspitslotactivity;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         // Sends a delete for pendingCommentId. It first points activity.comments at the adapter's
         // list, so the success handler removes the item from the rows actually shown.
         case R.id.dialog_first_button:
            // 删除提交到服务器
            ArrayList<String> barrageCommentIdList = new ArrayList<String>();
            barrageCommentIdList.add(activity.pendingCommentId);
            activity.comments = activity.spitslotAdapter.getComments();
            DeleteBarrageCommentByIdsRequest request = new DeleteBarrageCommentByIdsRequest(
                  barrageCommentIdList, activity.handler);
            activity.sendRequest(request);
            // 提交后继续执行下面的关闭对话框
         case R.id.dialog_second_button:
            activity.deleteDialog.dismiss();
            break;
         default:
            break;
      }
   }
}
