/*
 * Shows a barrage on/off toggle next to send and settings buttons, and keeps the toggle's look,
 * the stored config value and a switch listener in step. After inflation, onFinishInflate finds
 * the child views, takes the config singleton and sets the toggle's first appearance.
 * setOnClickListener must run only after that, because it uses those views. A click on the toggle
 * inverts its selected state, writes the new value through the config manager and then reports it
 * to the switch listener, so that listener has to be set before the first click.
 */
package com.dangdang.original.reader.view.barrage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.zframework.log.LogM;

/**
 * 弹幕底部视图
 */
public class BarrageBottomView extends LinearLayout
{
	private Context			context;

	private LinearLayout	barrageLayout;

	private TextView		switchView;

	private TextView		sendButton;
	private TextView		settingsButton;

    BarrageBottomView.OnBarrageSwitchListener switchListener;

    OriginalConfigManager configManager;

	/**
	 * The selected flag of the clicked view is taken as the current state, so one click turns true
	 * into false, or false into true, for the view, the config and the listener alike.
	 */
	private OnClickListener	switchClickListener	= new OnClickListener() {
													@Override
													public void onClick(
															final View v) {
														TextView b = (TextView) v;
														boolean currentState = b
																.isSelected();
														updateSwitchState(!currentState);
														configManager.setReaderBarrageSwitchStatus(!currentState);
														switchListener.onSwitchChanged(!currentState);
													}
												};

	public BarrageBottomView(Context context) {
		super(context);
		this.context = context;
	}

	public BarrageBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 设置弹幕开关状态改变监听器
	 * 
	 * @param listener
	 */
	public final void setOnBarrageSwitchListener(
			final BarrageBottomView.OnBarrageSwitchListener listener) {
		this.switchListener = listener;
	}

	/**
	 * 根据当前弹幕的开关状态更新弹幕文本的样式
	 * 
	 * @param currentState
	 *            当前弹幕的开关状态
	 */
	public final void updateSwitchState(final boolean currentState) {
		// Selected means on. When on, the text has no left icon; when off, a drawable is put to
		// its left.
		switchView.setSelected(currentState);
		if (currentState) {
			switchView.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable d = context.getResources().getDrawable(
					2130837865);
			// setCompoundDrawables uses the bounds the drawable already has, so they are set here
			// to its minimum width and height.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			switchView.setCompoundDrawables(d, null, null, null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogM.log(getClass().getSimpleName(), "修改样式");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		configManager = OriginalConfigManager.getInstance();
		barrageLayout = (LinearLayout) findViewById(R.id.barrage_bottom_barrage);
		switchView = (TextView) findViewById(R.id.barrage_switch);
        // The first appearance follows configManager.isSupported(). This line must come after
        // switchView is found, because updateSwitchState uses it.
        updateSwitchState(configManager.isSupported());
		sendButton = (TextView) findViewById(R.id.barrage_bottom_send);
        settingsButton = (TextView) findViewById(R.id.barrage_bottom_settings);
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		// The given listener goes to the send and settings buttons only. The switch always gets
		// the internal toggle handler, and the bar itself gets no listener.
		switchView.setOnClickListener(switchClickListener);
        sendButton.setOnClickListener(listener);
        settingsButton.setOnClickListener(listener);
	}

	/** 弹幕开关状态改变监听器 */
	public interface OnBarrageSwitchListener {
		/**
		 * 弹幕开关状态改变时调用
		 * 
		 * @param enabled
		 *            弹幕开关状态
		 */
		public void onSwitchChanged(final boolean enabled);
	}
}
