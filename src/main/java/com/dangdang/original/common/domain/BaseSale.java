/*
 * Carries a sale item's fields with no logic beyond getters and setters.
 */
package com.dangdang.original.common.domain;

import java.io.Serializable;

/**
 * A store sale item (one book or a bundle). Field names are the JSON keys.
 */
public class BaseSale implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String saleId;
	private String coverPic;
	private String name;
	private String desc;
	/**
	 * An int code; it is stored and returned as given, with no check here.
	 */
	private int type;
	private double price;

	public String getCoverPic() {
		return coverPic;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public String getSaleId() {
		return saleId;
	}

	public int getType() {
		return type;
	}

	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
