/*
 * Shows a drop-down popup of options. The popup is built on the first call to show and reused
 * afterwards. Each call to show toggles it: an open popup is dismissed, while a closed one is set
 * up from the OnSexMenuOpenListener answer and shown below the anchor, shifted up by 43 dp. Taps
 * on the options go to the click listener given to the constructor.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.UiUtil;

public class StoreSexChoosePopMenu {
	private Context context;
	private PopupWindow popupWindow;
	private View.OnClickListener itemClickListener;
	private StoreSexChoosePopMenu.OnSexMenuOpenListener openListener;
	private TextView optionOneView;
	private TextView optionTwoView;
	private TextView optionThreeView;

	/**
	 * Either listener may be null. A null click listener leaves the options without handlers; a
	 * null open listener skips the option setup.
	 */
	public StoreSexChoosePopMenu(Context context, View.OnClickListener itemOnClickListener, OnSexMenuOpenListener openListener) {
		this.context = context;

		this.itemClickListener = itemOnClickListener;
		this.openListener = openListener;
	}

	public final void show(View view) {
		try {
			if (popupWindow == null) {
				View contentView = LayoutInflater.from(context).inflate(R.layout.store_main_sex_select, null);
				
				// The option views are kept in fields so later calls to show can change them
				// without inflating again.
				optionOneView = (TextView) contentView.findViewById(R.id.male_choose);
				optionTwoView = (TextView) contentView.findViewById(R.id.female_choose);
				optionThreeView = (TextView) contentView.findViewById(R.id.male_choose_btn);
				
				// 按钮添加点击事件
				if (itemClickListener != null) {
					optionOneView.setOnClickListener(itemClickListener);
					optionThreeView.setOnClickListener(itemClickListener);
					optionTwoView.setOnClickListener(itemClickListener);
				}

				contentView.setFocusableInTouchMode(true);
				popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// A background drawable is set together with outside-touchable and focusable, the
				// combination under which PopupWindow closes on a touch outside it.
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
			}

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				if (null != openListener) {
					// When a selection exists, option one is shown with the popup_select mark and
					// option three is hidden. Otherwise option three replaces option one and
					// option two carries the mark. Each branch clears the mark it does not set, so
					// a reused popup keeps no stale mark.
					if (openListener.isSexSelected()) {
						optionOneView.setVisibility(View.VISIBLE);
						optionOneView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_select, 0);
						optionThreeView.setVisibility(View.GONE);
						optionTwoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					} else {
						optionOneView.setVisibility(View.GONE);
						optionThreeView.setVisibility(View.VISIBLE);
						optionThreeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						optionTwoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.popup_select, 0);
					}
				}
				

				popupWindow.showAsDropDown(view, 0, -UiUtil.dip2px(context, 43f));
			}
		} catch (Exception e) {
			// Any failure while building or showing is logged and not rethrown.
			LogM.e(e.toString());
		}
	}

	public static interface OnSexMenuOpenListener {
		public abstract boolean isSexSelected();
	}
}
