package com.dangdang.original.reader.view.barrage;

import com.dangdang.original.reader.domain.Barrage;

/**
 * 弹幕列表项点击监听器
 *
 */
public interface BarrageContentView$OnItemClickListener {
	/**
	 * 点击的弹幕项
	 * 
	 * @param barrage
	 *            点击的弹幕项
	 * @param position
	 * 			  点击的弹幕项在列表中的位置
	 */
	public void onItemClick(final Barrage barrage, final int position);
}
