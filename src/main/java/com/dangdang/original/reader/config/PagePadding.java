package com.dangdang.original.reader.config;

/**
 * A mutable holder for a page's four edge paddings, compared by value.
 */
public class PagePadding {
	/**
	 * All four values start at 0 until set.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;

	public final float getLeft() {
		return left;
	}

	public final void setLeft(float left) {
		this.left = left;
	}

	public final float getTop() {
		return top;
	}

	public final void setTop(float top) {
		this.top = top;
	}

	public final float getBottom() {
		return bottom;
	}

	public final void setRight(float right) {
		this.right = right;
	}

	public final void setBottom(float bottom) {
		this.bottom = bottom;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof PagePadding) {
			PagePadding p = (PagePadding)o;
			// Float == means two NaN paddings never match, while 0.0 and -0.0 do.
			return top == p.top && right == p.right && bottom == p.bottom && left == p.left;
		}

		return false;
	}
	
}
