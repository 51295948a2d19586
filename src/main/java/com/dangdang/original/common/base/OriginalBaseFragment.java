/*
 * Base for the app's fragments: it reports page start on resume and page end on pause to analytics
 * under the fragment's simple class name. It also carries the same empty-state helper as the
 * activity base.
 */
package com.dangdang.original.common.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;

/**
 * Fragment基类
 * 
 */
public abstract class OriginalBaseFragment extends BaseFragment {
	
	public String fragmentName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fragmentName holds the fully qualified name from getName, while the analytics calls
		// below use getSimpleName through a local of the same name that hides this field.
		fragmentName = getClass().getName();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		String fragmentName = getClass().getSimpleName();
		UmengStatistics.endPage(fragmentName);
	}

	@Override
	public void onResume() {
		super.onResume();
		String fragmentName = getClass().getSimpleName();
		UmengStatistics.startPage(fragmentName);
	}


	/**
	 * 置空View
	 * @param container 包含空View的父容器
	 * @param iconId 空View的图标
	 * @param textId 空View的文字
	 * @param buttonId 空View的按钮文字
	 */
	public static void setEmptyView(View container, int iconId, int textId, int buttonId) {
		// Needs all three child views in container; an id above zero shows that child with the
		// resource, and zero or below hides it as INVISIBLE.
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
	
}
