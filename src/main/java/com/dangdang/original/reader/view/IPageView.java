/*
 * Abstract base for page views in the reader. At construction it snapshots padding, density and
 * text colour from ReadConfig and applies the configured background. Subclasses supply layout,
 * click handling, interactivity and the page count. onPageShow, onPageHide and onPageDestroy are
 * empty hooks for subclasses to override.
 */
package com.dangdang.original.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;

/**
 * 在Reader中显示的PageView兼容类 
 */
public abstract class IPageView extends ViewGroup {
	
	/**
	 * 像素密度
	 */
	private float density = 1.0f;
	
	/**
	 * 默认的页面背景颜色
	 */
	private int backgroundColor = 0xff000000;
	
	/**
	 * 默认文字颜色
	 */
	private int textColor = 0xffffffff;

	public Context context;
	
	/**
	 * 水平边框
	 */
	private int paddingX;
	
	/**
	 * 垂直边框
	 */
	private int paddingY;
	
	/**
	 * Cached ReadConfig. getTextColor, getBackgroundColor and the colour branch of applyBackground
	 * read current values through it.
	 */
	private ReadConfig config;

	/**
	 * 将内容排版到页面
	 * @param drawingType 渲染方式
	 * @param start 起点
	 * @param end 终点
	 * @param mouse 鼠标位置
	 * @param rects 矩形数组
	 * @return
	 */
	public abstract int layoutContent(IReadLayout.DrawingType drawingType, IReadLayout.DrawPoint start,
			IReadLayout.DrawPoint end, IReadLayout.DrawPoint mouse, Rect[] rects);

	/**
	 * 更新layout
	 */
	public abstract void updateLayout();

	/**
	 * 设置部分区域的点击事件监听器
	 * @param l 监听器
	 */
	public abstract void setPageClickListener(View.OnClickListener l);

	public final void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }
	
	/**
	 * 设置该页面是否可交互
	 * @param enable 是否可交互
	 */
	public abstract void setInteractive(boolean enable);

	/**
	 * 构造器
	 * @param c 上下文
	 */
	public IPageView(Context c) {
		super(c);
		this.context = c;
		ReadConfig config = ReadConfig.getInstance();
		// Padding is read only here, so getPaddingX and getPaddingY return the values from
		// construction time.
		paddingX = config.getPaddingX();
		paddingY = config.getPaddingY();
		// this.config must be set before applyBackground runs, because its colour branch reads
		// this field.
		this.config = ReadConfig.getInstance();
		density = DRUiUtility.getInstance(context)
				.getDensity();
		
		backgroundColor = getResources().getColor(R.color.read_color_2);
		// Text-colour snapshot that getTextColor returns while a custom text colour is configured.
		textColor = config.getTextColor();
		applyBackground();
	}

	public void onPageShow() {
	}

	public void onPageHide() {
	}

	public void onPageDestroy() {
	}
	
	/**
	 * 应用背景
	 */
	public void applyBackground() {
		ReadConfig config = ReadConfig.getInstance();
		// A configured background image takes precedence; otherwise the view is filled with the
		// configured background colour.
		if (config.hasBackgroundImage()) {
			Bitmap bitmap = config.getBackgroundBitmap();
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			setBackgroundDrawable(bitmapDrawable);
		} else {
			setBackgroundColor(this.config.getBackgroundColor());
		}
	}
	
	/**
	 * 取得文字颜色
	 * @return
	 */
	protected final int getTextColor() {
		// With a custom text colour, returns the value captured in the constructor; otherwise
		// reads the current config colour on every call.
		return this.config.isCustomTextColor() ? textColor : this.config.getTextColor();
	}
	
	/**
	 * 取得背景颜色
	 * @return
	 */
	protected final int getBackgroundColor() {
		return this.config.getBackgroundColor();
	}

	/**
	 * 取得水平边框
	 * @return 水平边框
	 */
	public final int getPaddingX() {
		return paddingX;
	}

	/**
	 * 取得垂直边框
	 * @return
	 */
	public final int getPaddingY() {
		return paddingY;
	}

	/**
	 * 取得像素密度
	 * @return
	 */
	public final float getDensity() {
		return density;
	}

	/**
	 * 取得当前配置
	 * @return
	 */
	public final ReadConfig getConfig() {
		return config;
	}

	/**
	 * 取得当前章节总的页数
	 * @return
	 */
	public abstract int getPageCount();
}
