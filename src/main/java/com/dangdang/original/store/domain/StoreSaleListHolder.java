/*
 * Adds a list type, a name and a count to the inherited sale list fields.
 */
package com.dangdang.original.store.domain;

/**
 * 书店holder 综合商品列表-接口：商品自动列表接口
 */
public class StoreSaleListHolder extends StoreSaleBaseListHolder{
	
	/**
	 * count is a String here, unlike the int count in StoreSaleColumnListHolder, so numeric use
	 * requires parsing.
	 */
	private String count;
	/** 列表类型 */
	private String listType;
	/** 类别名 */
	private String name;
	
	public String getCount() {
		return count;
	}
	public String getListType() {
		return listType;
	}
	public String getName() {
		return name;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setListType(String listType) {
		this.listType = listType;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
}
