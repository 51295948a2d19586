/*
 * Serializable record of one item with amount, date, description, name and type strings plus a
 * list of image strings. The accessors use underscore names such as getFind_amount, so
 * JavaBeans-style introspection sees properties like find_amount, while field-based serialization
 * sees findAmount.
 */
package com.dangdang.original.personal.domain;

import java.io.Serializable;
import java.util.List;

public class FindRecord implements Serializable{


	private static final long serialVersionUID = -3369076140474882426L;
	

	private String findAmount;
	
	private String findDate;
	
	private String findDescribe;
	
	/**
	 * Stored by reference; an unset list is returned as null, not empty.
	 */
	private List<String> findImages;
	
	private String findName;
	
	private String findType;

	public String getFind_amount() {
		return findAmount;
	}

	public String getFind_date() {
		return findDate;
	}

	public String getFind_describe() {
		return findDescribe;
	}

	public List<String> getFind_images() {
		return findImages;
	}

	public String getFind_name() {
		return findName;
	}

	public String getFind_type() {
		return findType;
	}

	public void setFind_amount(String findAmount) {
		this.findAmount = findAmount;
	}

	public void setFind_date(String findDate) {
		this.findDate = findDate;
	}

	public void setFind_describe(String findDescribe) {
		this.findDescribe = findDescribe;
	}

	public void setFind_images(List<String> findImages) {
		this.findImages = findImages;
	}

	public void setFind_name(String findName) {
		this.findName = findName;
	}

	public void setFind_type(String findType) {
		this.findType = findType;
	}
	
	
	
	

}
