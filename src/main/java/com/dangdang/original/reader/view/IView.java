/*
 * Abstract base for reader views. It reads page padding from ReadConfig and screen density from
 * DRUiUtility once, then asks the subclass to update its layout.
 */
package com.dangdang.original.reader.view;

import android.content.Context;
import android.view.View;

import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;

/**
 * 与视图无关内容包装
 */
public abstract class IView extends View {
	/**
	 * 密度
	 */
	private float density = 1.0f;

	/**
	 * 上下文
	 */
	protected Context context;
	
	/**
	 * 左右边框
	 */
	private int paddingX;
	
	/**
	 * 上下边框
	 */
	private int paddingY;

	/**
	 * 构造器
	 * @param context 渲染中依赖的资源上下文
	 */
	public IView(Context context) {
		// updateLayout runs at the end of this constructor, before any subclass field initializer
		// or constructor body. Implementations can rely only on what this constructor has already
		// set, such as density.
		super(context);

		this.context = context;
		
		// 获取页面边框
		ReadConfig config = ReadConfig.getInstance();
		paddingX = config.getPaddingX();
		paddingY = config.getPaddingY();
		
		// 获取当前密度
		density = DRUiUtility.getInstance(context).getDensity();
		
		// 更新布局属性
		updateLayout();
	}
	
	/**
	 * 更新layout
	 */
	public abstract void updateLayout();

    public void logMessage(String message) {
        LogM.log(getClass().getSimpleName(), message);
    }
	
	/**
	 * 取得page左右Padding
	 * @return
	 */
	public final int getPaddingX() {
		return paddingX;
	}
    
	/**
     * 取得page上下Padding
     * @return
     */
	public final int getPaddingY() {
		return paddingY;
	}
	
	/**
	 * 取得像素密度
	 * @return 密度
	 */
	public final float getDensity() {
		return density;
	}
}
