/*
 * Hosts ShelfFragment and routes keys. A showing guide window takes any key first; back then goes
 * to the fragment's edit mode or pop menu, and menu toggles the pop menu. onResume schedules the
 * shelf menu guide for 500 ms later, and it is shown only if the activity is still in the
 * foreground.
 */
package com.dangdang.original.shelf;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.util.GuideWindow;
import com.dangdang.original.shelf.fragment.ShelfFragment;
import com.dangdang.original.umeng.UmengStatistics;

/**
 * 描述: 书架界面
 *
 */
public class ShelfActivity extends OriginalBaseActivity {

    GuideWindow guideWindow;
	private ShelfFragment shelfFragment;
	/**
	 * Static, so one flag is shared by all instances of this activity.
	 */
	static boolean isForeground;

	@Override
	protected final void releaseResources() {

	}

	@Override
	protected final void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.activity_shelf);
		
		shelfFragment = new ShelfFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.shelf_content_layout, shelfFragment, "ShelfFragment");
		transaction.addToBackStack("ShelfFragment");
		transaction.commitAllowingStateLoss();
		
        guideWindow = GuideWindow.getInstance();
        // The guide window is anchored to the fragment container.
        guideWindow.setShelfAnchor(this, findViewById(R.id.shelf_content_layout));
	}
	
	/**
	 * 处理返回键事件
	 * @return true 拦截了， false 没拦截
	 */
	public final boolean handleBackKey(){
		boolean isAccept = false;
		
		if(this.shelfFragment != null){
			// Leaving edit mode comes before closing the pop menu; one back press does only one of
			// them.
			if(shelfFragment.isEditMode()){
				
				shelfFragment.exitEditMode();
				isAccept = true;
			}else if(shelfFragment.dismissPopMenu()){
				isAccept = true;
			}
		}
		
		return isAccept;
	}
	
	@Override
	protected final void trackStart() {
		UmengStatistics.onResume(this);
	}
	
	@Override
	protected final void trackEnd() {
		UmengStatistics.onPause(this);
	}

    private Handler handler = new Handler();
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // isForeground is checked when the runnable runs, so a pause within the 500 ms skips the
        // guide.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isForeground) {
                    guideWindow.showShelfMenuGuide();
                }
            }
        }, 500);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// While the guide is showing, any key just dismisses it and is reported as handled.
		if (guideWindow.isShowing()){
			guideWindow.dismiss();
		}else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			// A false result from handleBackKey is returned as is, so the back press is reported
			// as not handled.
			handled = handleBackKey();
		}else if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0){
			shelfFragment.togglePopMenu();
		}else{
			// Other keys return false and are not treated as handled here.
			handled = false;
		}
		
		return handled;
	}

}
