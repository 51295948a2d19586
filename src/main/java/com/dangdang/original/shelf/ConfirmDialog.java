/*
 * Confirmation dialog for removing shelf books. It remembers the item it was opened for, so the
 * click listener can read it back through the getters together with isChecked. The Dialog is built
 * once and reused until dismiss clears it; each show call re-binds the texts, the checkbox and the
 * button listeners. When followMode is false, the title is set and the checkbox is shown; when it
 * is true, the checkbox is hidden.
 */
package com.dangdang.original.shelf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.utils.DeviceUtil;

public class ConfirmDialog {
	
	private Dialog dialog;
	private View.OnClickListener clickListener;
	
	private GroupItem groupItem;
	private ShelfBook shelfBook;
	
	private boolean followMode;// 是否跟读
	
	private CheckBox checkBox;
	
	public final void dismiss(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			// Clearing the reference makes the next show build a fresh Dialog.
			dialog = null;
		}
	}
	
	public final void setClickListener(View.OnClickListener listener){
		this.clickListener = listener;
	}
	
	public final void show(boolean followMode, GroupItem groupItem, ShelfBook shelfBook, Activity activity){
		this.followMode = followMode;
		if(dialog == null){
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
		}
		
        checkBox = (CheckBox) dialog.findViewById(R.id.ui_confirmdialog_checkbox);
        
        if(!followMode){
        	// Only the field for the current mode is overwritten. The other one keeps the value
        	// from an earlier show.
        	this.groupItem = groupItem;
        	((TextView) dialog.findViewById(R.id.ui_confirmdialog_title)).setText(R.string.follow_book_del_dialog_title);
        	checkBox.setText(R.string.follow_book_clear_reading_info_complete);
        	checkBox.setVisibility(View.VISIBLE);
        }else{
        	this.shelfBook = shelfBook;
        	checkBox.setVisibility(View.GONE);
        }
        
        // The listener is read when show runs, so setClickListener must be called before show.
        // Both buttons share it and are told apart by id.
        dialog.findViewById(R.id.ui_confirmdialog_left_btn).setOnClickListener(clickListener);
        dialog.findViewById(R.id.ui_confirmdialog_right_btn).setOnClickListener(clickListener);
        
        dialog.show();
	}
	
	public final boolean isChecked(){
		// checkBox is first assigned in show, so calling this earlier throws a
		// NullPointerException.
		return checkBox.isChecked();	
	}
	
	public final GroupItem getGroupItem(){
		return groupItem;
	}
	
	public final ShelfBook getShelfBook(){
		return shelfBook;
	}
	
	public final boolean isFollowMode(){
		return this.followMode;
	}
}
