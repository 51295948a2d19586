/*
 * Serializable pair of contact strings, hotLine and qq, with accessors and a toString.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	
	private static final long serialVersionUID = -7769552447538560136L;

	/**
	 * Package-private fields, so classes in this package can read or write them without the
	 * setters.
	 */
	String hotLine;
	
	String qq;

	public String getHotLine() {
		return hotLine;
	}

	public String getQq() {
		return qq;
	}


	public void setHotLine(String hotLine) {
		this.hotLine = hotLine;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	@Override
	public String toString() {
		return "ContactInfo [hotLine=" + hotLine + ", qq=" + qq + "]";
	}
	
	
}
