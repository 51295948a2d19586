/*
 * Serializable pair of an anchor string and a page index, with a helper that compares anchors.
 */
package com.dangdang.reader.dread.jni;

import java.io.Serializable;

public class ALabelInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	private String anchor;
	
	private int pageIndex;
	
	public String getAnchor() {
		return anchor;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * False whenever this anchor is unset, even if the argument is also null; otherwise a plain
	 * equals.
	 */
	public boolean isSame(String anchor){
		return this.anchor!=null && this.anchor.equals(anchor);
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
