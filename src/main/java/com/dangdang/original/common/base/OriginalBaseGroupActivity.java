/*
 * Base for activity groups: onCreate runs the enter animation, calls setupViews, then requires
 * createContainer to return a non-null ViewGroup, and onDestroy calls releaseResources. Resume and
 * pause report page and session to analytics.
 */
package com.dangdang.original.common.base;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.log.LogM;

/**
 * ActivityGroup基类
 * 
 */
public abstract class OriginalBaseGroupActivity extends ActivityGroup {

	/**
	 * 用于存放Activity的容器
	 */
	protected ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(2130968583, 2130968577);

		// 设置View
		setupViews();

		// 创建存放Activity容器
		container = createContainer();
		// createContainer runs after setupViews, so it can use views set up there; a null result
		// ends onCreate with a NullPointerException.
		if (container == null) {
			throw new NullPointerException("[ mContainer is null ]");
		}

		// 栈对应信息
		LogM.log("[ onCreate TaskId = " + getTaskId() + "]");
	}

	/**
	 * 设置View
	 */
	protected abstract void setupViews();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogM.log(" onDestroy()");
		//释放资源
		releaseResources();
	}
	
	/**
	 * 释放资源
	 */
	protected abstract void releaseResources();

	/**
	 * 创建存放Activity的容器
	 * 
	 * @return
	 */
	protected abstract ViewGroup createContainer();

	@Override
	protected void onPause() {
		super.onPause();
		// The page name is the runtime simple class name, matching the one used in onResume.
		String packageName = getClass().getSimpleName();
		//页面统计结束
		UmengStatistics.endPage(packageName);
		//停止session
		UmengStatistics.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String packageName = getClass().getSimpleName();
		//页面统计开始
		UmengStatistics.startPage(packageName);
		//启动session
		UmengStatistics.onResume(this);
	}
}
