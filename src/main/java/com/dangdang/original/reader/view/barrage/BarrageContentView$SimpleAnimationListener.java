package com.dangdang.original.reader.view.barrage;

import android.view.View;
import android.view.animation.Animation;

/**
 * 弹幕项每段动画结束后更新其Y坐标
 */
class BarrageContentView$SimpleAnimationListener implements Animation.AnimationListener {
		final BarrageContentView	contentView;
		private View	itemView;
		/** 动画段的序号，3为最后的淡出段 */
		private int		slot;

		public BarrageContentView$SimpleAnimationListener(BarrageContentView contentView, View itemView, int slot) {
			this.contentView = contentView;
			this.itemView = itemView;
			this.slot = slot;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			itemView.setVisibility(View.INVISIBLE);
			if (slot != 3) {
				int[] locArray = new int[2];
				itemView.getLocationInWindow(locArray);
				contentView.viewPositions.put(itemView, locArray[1] - (slot + 1)
						* contentView.itemHeight);
			}else {
				contentView.viewPositions.put(itemView, -1);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
