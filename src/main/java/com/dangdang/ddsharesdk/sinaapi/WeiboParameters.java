/*
 * Keeps string parameters in insertion order: a Bundle holds the values, and a list holds each key
 * once, in the order it was first put.
 */
package com.dangdang.ddsharesdk.sinaapi;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装参数功能
 * 
 */
public class WeiboParameters {

	private Bundle mParams = new Bundle();

	private List<String> orderedParams = new ArrayList<String>();

	/**
	 * @return 获取参数列表的长度
	 */
	public final int size() {
		return orderedParams.size();
	}

	/**
	 * 获取参数列表的Key值
	 * 
	 * @param location
	 *            要获取的Key值名所处位置
	 * @return 返回位于 location位置的Key值，如果 location小于0或者不小于长度则返回""
	 */
	public final String getKey(int location) {
		String key = "";
		// An out-of-range position gives an empty string rather than an exception.
		if (location >= 0 && location < orderedParams.size()) {
			key = orderedParams.get(location);
		}
		return key;
	}

	/**
	 * 将所有Key—Value提取出来放入WeiboParameters
	 * 
	 * @param p
	 *            要合并的WeiboParameters
	 */
	public final void addAll(WeiboParameters p) {
		// Copies p's pairs in p's order; keys already present keep their place and take p's value.
		for (int i = 0; i < p.size(); i++) {
			String key = p.getKey(i);
			String value = p.getValue(i);
			this.put(key, value);
		}
	}

	/**
	 * 删除Key位置的数据
	 */
	public final void remove(String key) {
		orderedParams.remove(key);
		mParams.remove(key);
	}

	/**
	 * 存入一对参数：key-value
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public final void put(String key, String value) {
		// Putting an existing key updates its value but keeps its position. Example: put a, put b,
		// put a gives keys [a, b].
		if (orderedParams.contains(key)) {
			mParams.putString(key, value);
		} else {
			orderedParams.add(key);
			mParams.putString(key, value);
		}
	}

	public final String getValue(int i) {
		// Unlike getKey, an invalid index here throws from the list lookup.
		String k = orderedParams.get(i);
		return mParams.getString(k);
	}

	public final String getValue(String k) {
		return mParams.getString(k);
	}
}
