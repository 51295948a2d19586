/*
 * Common base for the app's activities: it picks window enter and exit animations by exact runtime
 * class and reports page start and end to analytics on resume and pause. It also offers helpers
 * that fill an empty-state view, log with the class name as tag and show toasts. init sets
 * activityName and the enter animation; finish runs the exit animation after super.finish.
 */
package com.dangdang.original.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.GuideActivity;
import com.dangdang.original.R;
import com.dangdang.original.personal.activity.BuyLuckyBagActivity;
import com.dangdang.original.personal.activity.SendRedEnvelopeActivity;
import com.dangdang.original.shelf.ShelfGroupActivity;
import com.dangdang.original.store.activity.AndGoldActivity;
import com.dangdang.original.store.activity.StoreBookDetailRewardActivity;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseActivity;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.UiUtil;

/**
 * Activity基类
 * 
 */
public abstract class OriginalBaseActivity extends BaseActivity {
	public String activityName;

	
	/**
	 * 置空View
	 * @param container 包含空View的父容器
	 * @param iconId 空View的图标
	 * @param textId 空View的文字
	 * @param buttonId 空View的按钮文字
	 */
	public static void setEmptyView(View container, int iconId, int textId, int buttonId) {
		// Fills a layout holding background_imageView, text_textView and action_button; if the
		// container or any of the three is absent, nothing changes. An id above zero shows that
		// child with the resource, and zero or below makes it INVISIBLE while keeping its space;
		// e.g. (v, icon, text, 0) shows the icon and text and hides the button.
		if (null != container) {
			ImageView backgroundImageView = (ImageView) container.findViewById(R.id.background_imageView);
			TextView textView = (TextView) container.findViewById(R.id.text_textView);
			Button actionButton = (Button) container.findViewById(R.id.action_button);
			if ((null != backgroundImageView) && (null != textView)&&(null!=actionButton)) {
				if (iconId > 0) {
					backgroundImageView.setVisibility(View.VISIBLE);
					backgroundImageView.setBackgroundResource(iconId);
				} else {
					backgroundImageView.setVisibility(View.INVISIBLE);
				}
				
				if (textId > 0) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(textId);
				} else {
					textView.setVisibility(View.INVISIBLE);
				}
				
				if (buttonId > 0) {
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText(buttonId);
				} else {
					actionButton.setVisibility(View.INVISIBLE);
				}
				
			}
		}
	}
	
	
	/**
	 * 显示消息
	 * 
	 * @param id
	 *            消息内容ID
	 */
	public void showToastById(int id) {
		UiUtil.showToast(id);
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		activityName = getClass().getSimpleName();
		
		// Classes are compared with ==, so a subclass of a listed activity takes the else branch;
		// both branches use the same second animation argument.
		if (AndGoldActivity.class == getClass() || StoreBookDetailRewardActivity.class == getClass()
				| ShelfGroupActivity.class == getClass() || GuideActivity.class == getClass()
				|| BuyLuckyBagActivity.class == getClass()
				|| SendRedEnvelopeActivity.class == getClass()) {
			overridePendingTransition(2130968576, 2130968577);
		} else {
			overridePendingTransition(2130968583, 2130968577);
		}
	}

	/**
	 * log信息
	 * 
	 * @param message
	 */
	public void logMessage(String message) {
		String packageName = getClass().getSimpleName();
		LogM.log(packageName, message);
	}

	/**
	 * 显示消息
	 * 
	 * @param str
	 *            消息内容
	 */
	public void showToast(String str) {
		UiUtil.showToast(str);
	}

	/**
	 * 统计开始
	 */
	protected void trackStart() {
		// Uses the same simple class name as trackEnd, so each page's start and end reports pair
		// up across onResume and onPause.
		String packageName = getClass().getSimpleName();
		//页面统计开始
		UmengStatistics.startPage(packageName);
		//启动session
		UmengStatistics.onResume(this);
	}

	/**
	 * 统计结束
	 */
	protected void trackEnd() {
		String packageName = getClass().getSimpleName();
		//页面统计结束
		UmengStatistics.endPage(packageName);
		//停止session
		UmengStatistics.onPause(this);
	}
	
	
	/**
	 * finish处理
	 */
	@Override
	public void finish() {
		// The transition is applied after super.finish, in the same call, and the same class list
		// as init chooses its pair.
		super.finish();
		
		if (AndGoldActivity.class == this.getClass() || StoreBookDetailRewardActivity.class == getClass() | ShelfGroupActivity.class == this.getClass()
				| GuideActivity.class == getClass()|| BuyLuckyBagActivity.class == getClass()
				|| SendRedEnvelopeActivity.class == getClass() ) {
			overridePendingTransition(2130968577, 2130968578);
		} else {
			overridePendingTransition(2130968577, 2130968585);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		trackEnd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		trackStart();
	}
	
}
