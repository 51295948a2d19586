package com.dangdang.original.reader.view;

/**
 * 绘制类型
 */
public enum IReadLayout$DrawingType {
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
