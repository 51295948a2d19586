package com.dangdang.original.reader.config;

/**
 * Page layouts, each reporting whether its header or footer is hidden; FullScreen hides both.
 */
public enum PageType {
	/** 普通页面 */ Common,
	/** 全屏 */ FullScreen,
	/**隐藏头*/ NoHeader,
	/**隐藏脚*/ NoFooter,
	/**大图*/ Gallery;
	
	public final boolean hidesHeader() {
		return this == FullScreen || this == NoHeader;
	}
	
	public final boolean hidesFooter() {
		return this == FullScreen || this == NoFooter;
	}
}
