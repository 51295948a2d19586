package com.dangdang.original.store.adapter;

import android.widget.TextView;

/**
 * Views of one catalog row. freeView and stateView stay null for volume rows.
 */
class  StoreBookDirectoryListAdapter$ViewHolder {
	final com.dangdang.original.store.adapter.StoreBookDirectoryListAdapter adapter ;
	TextView freeView;// 免费章节标识
	TextView titleView;
	TextView stateView;// 已购买时显示
	
	StoreBookDirectoryListAdapter$ViewHolder (StoreBookDirectoryListAdapter listadapter){
		super();
		this.adapter = listadapter;
	}
}
