package com.dangdang.original.reader.view.barrage;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 弹幕列表项的视图模型
 *
 */
class BarrageContentView$ViewHolder {
        ImageView	headImage;
		TextView	contentText;
	}
