package com.dangdang.original.reader.view.barrage;

/** 弹幕开关状态改变监听器 */
public interface BarrageBottomView$OnBarrageSwitchListener {
    /**
     * 弹幕开关状态改变时调用
     * 
     * @param enabled
     *            弹幕开关状态
     */
    public void onSwitchChanged(final boolean enabled);
}
