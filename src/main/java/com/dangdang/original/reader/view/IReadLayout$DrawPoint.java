package com.dangdang.original.reader.view;

import android.graphics.Point;

/**
 * 点信息，包含是否可见和位置
 *
 */
public class IReadLayout$DrawPoint {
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
	public IReadLayout$DrawPoint() {
	}

	/**
	 * 构造器
	 * @param visible 是否可见 
	 * @param point 点
	 */
	public IReadLayout$DrawPoint(boolean visible, Point point) {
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
