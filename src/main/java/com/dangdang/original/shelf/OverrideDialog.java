/*
 * Asks whether to exit, reusing the confirm-dialog layout. It fills in the override warning as
 * content, sets the right button to the exit text and hides the checkbox. show builds a new Dialog
 * on each call and keeps only the latest in dialog, which is the one dismiss acts on.
 */
package com.dangdang.original.shelf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.zframework.utils.DeviceUtil;

public class OverrideDialog {
	
	private Dialog dialog;
	private View.OnClickListener clickListener;
	
	public final void dismiss(){
		// Clearing the reference after dismissing makes a second dismiss do nothing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public final void setClickListener(View.OnClickListener listener){
		this.clickListener = listener;
	}
	
	public final void show(Activity activity){
		
		dialog = new Dialog(activity);
        dialog.setContentView(R.layout.ui_confirm_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 80% of the display width, and y = -50 shifts it up from the centre.
        lp.width = (int) (DeviceUtil.getInstance(activity).getDisplayWidth() * 0.8);
        lp.y = -50;
        dialogWindow.setAttributes(lp);
		
        ((TextView)dialog.findViewById(R.id.ui_confirmdialog_content)).setText(R.string.operation_overried);
        ((TextView) dialog.findViewById(R.id.ui_confirmdialog_title)).setText(R.string.desirable_quit);
        ((Button)dialog.findViewById(R.id.ui_confirmdialog_right_btn)).setText(R.string.exit);
        
        dialog.findViewById(R.id.ui_confirmdialog_checkbox).setVisibility(View.GONE);
        
        // The listener is read when show runs, so setClickListener must be called before show.
        // Both buttons share it and are told apart by id.
        dialog.findViewById(R.id.ui_confirmdialog_left_btn).setOnClickListener(clickListener);
        dialog.findViewById(R.id.ui_confirmdialog_right_btn).setOnClickListener(clickListener);
        
        dialog.show();
	}
}
