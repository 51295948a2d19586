package com.dangdang.original.reader.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.DRUiUtility;
import android.graphics.Point;

/**
 * 阅读视图的拖动容器类。作用为视图拖动滚动，点击翻页之类的交互
 */
public abstract class IReadLayout extends ViewGroup {

	/**
	 * 屏幕宽度
	 */
	private int screenWidth;

	/**
	 * 屏幕高度
	 */
	private int screenHeight;

	/**
	 * 密度
	 */
	private float density;

	protected Context context;

	// 构造函数
	public IReadLayout(Context context) {
		super(context);
		this.context = context;
		// Screen size and density are cached once here. The getters never refresh them, so call
		// initMetrics() again if they change.
		initMetrics();
	}

	/**
	 * 将内容排版到页面
	 * @param index 页index 
	 * @param drawingType 渲染方式
	 * @param start 起点
	 * @param end 终点
	 * @param mouse 鼠标位置
	 * @param rects 矩形数组
	 * @return
	 */
	public abstract int layoutPage(IPageAdapter.DPageIndex index,
                                   IReadLayout.DrawingType drawingType, IReadLayout.DrawPoint start,
                                   IReadLayout.DrawPoint end, IReadLayout.DrawPoint mouse, Rect[] rects);

	/**
	 * 初始化屏幕宽度，高度，密度
	 */
	protected final void initMetrics() {
		// All three values come from the DRUiUtility instance for this layout's context.
		screenWidth = DRUiUtility.getInstance(context).getScreenWidth();

		screenHeight = DRUiUtility.getInstance(context).getScreenHeight();

		density = DRUiUtility.getInstance(context).getDensity();
	}

	/**
	 * 滚动内容至位置
	 * @param x x坐标
	 * @param y y坐标
	 */
	public abstract void scrollToPoint(int x, int y);

	/**
	 * 滚动到指定页
	 * @param page
	 * @param smoothScroll
	 */
	public abstract void snapToPage(int page, boolean smoothScroll);

	public abstract void setAdapter(IPageAdapter adapter);

	public abstract void setGestureDetector(DDGestureDetector detector,
			DDGestureDetector.IGestureDectetorListener listener);

	public final void logMessage(String message) {
        // This logs at info level, unlike the log() calls used by the page views.
        LogM.logInfo(getClass().getSimpleName(), message);
    }

	/**
	 * 设置可滚动方向
	 * @param horizontal 水平方向
	 * @param vertical 垂直方向
	 */
	public abstract void setScrollEnabled(boolean horizontal, boolean vertical);

	/**
	 * 取得屏幕宽度
	 * @return
	 */
	public final int getScreenWidth() {
		return screenWidth;
	}

	public abstract boolean isPointInPage(int x, int y);

	/**
	 * 判断页面是否可见
	 * @param page 页
	 * @param partialVisible 是否部分可见
	 * @return true：可见，实际值反之
	 */
	public abstract boolean isPageVisible(int page, boolean partialVisible);

	/**
	 * 取得屏幕高度
	 * @return
	 */
	public final int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 取得密度
	 * @return
	 */
	public final float getDensity() {
		return density;
	}

	/**
	 * 取得当前页数
	 * @return
	 */
	public abstract int getCurrentPage();

	public abstract DDGestureDetector.IGestureDectetorListener getGestureListener();

	public abstract void prepareNextPage();

	public abstract void prepareLastPage();

	public abstract void refreshPages();

	/**
	 * 点信息，包含是否可见和位置
	 *
	 */
	public static class DrawPoint {
		/**
		 * 是否可见
		 */
		private boolean visible = true;

		/**
		 * 位置
		 */
		private Point point;

		/**
		 * 缺省构造器
		 */
		public DrawPoint() {
		}

		/**
		 * 构造器
		 * @param visible 是否可见 
		 * @param point 点
		 */
		public DrawPoint(boolean visible, Point point) {
			this.visible = visible;
			this.point = point;
		}

		/**
		 * 取得是否可见
		 * @return true：可见，实际值反之
		 */
		public final boolean isVisible() {
			return visible;
		}

		/**
		 * 取得点信息
		 * @return point对象
		 */
		public final Point getPoint() {
			// This may be null when the point was built with the default constructor, which still
			// reports it as visible.
			return point;
		}
	}

	/**
	 * 绘制类型
	 */
	public enum DrawingType {
		/**
		 * 画笔记
		 */
		Line,
		/**
		 * 画多色阴影区域
		 */
		Shadow,
		/**
		 * Search highlight type. IPageImageView draws search rects only when searchType equals it.
		 */
		ShadowSearch
	};
}
