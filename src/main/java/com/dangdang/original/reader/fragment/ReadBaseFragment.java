/*
 * Base class for reader fragments. onCreate stores the hosting activity as mContext and then calls
 * the subclass's onCreateInit, which must assign mView, because createView and findView throw when
 * mView is still null. Loading data is gated: tryLoadData calls loadData only after markReady has
 * set the ready flag, so callers mark first and try afterwards.
 */
package com.dangdang.original.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.reader.activity.ReadBaseActivity;
import com.dangdang.zframework.log.LogM;

/**
 * 所有电子书阅读页面的Fragment，包括Activity中包含的Fragment
 */
public abstract class ReadBaseFragment extends OriginalBaseFragment {

	protected Context mContext;
	protected View mView;

	@Override
	public void onAnimationEnd() {

	}

	/**
	 * 初始化数据
	 */
	public abstract void onCreateInit();

	/**
	 * 为true时tryLoadData才会加载数据
	 */
	protected boolean ready;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before onCreateInit so subclasses can already use mContext while initialising.
		mContext = getActivity();
		onCreateInit();
	}

	/**
	 * 标记此Fragment可以加载数据
	 */
	public final void markReady() {
		this.ready = true;
	}

	/**
	 * 尝试加载数据
	 */
	public final void tryLoadData() {
		// Does nothing until markReady runs; nothing in this class resets ready afterwards.
		if (!ready) {
			return;
		}

		loadData();
	}

	public abstract void loadData();

	public final ReadBaseActivity getReadActivity() {
		return (ReadBaseActivity) getActivity();
	}

	public final void log(String msg) {
		LogM.debug(this.getClass().getSimpleName(), msg);
	}

	/**
	 * 创建对话框
	 */
	public Dialog createDialog() {
		Dialog loadingDialog;
		loadingDialog = new Dialog(getActivity());
		loadingDialog.setContentView(2130903061);

		// Colour value 0 is fully transparent, so only the dialog's own content is visible.
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.getWindow().setGravity(Gravity.CENTER);

		return loadingDialog;
	}

	/**
	 * 查找子控件
	 */
	protected final View findView(int resId) {
		if (mView != null) {
			return mView.findViewById(resId);
		}

		throw new RuntimeException("please init mView in onCreateInit");
	}

	@Override
	public final View createView(LayoutInflater inflater) {

		// The cached view is reused on every call, so createView only works after onCreateInit has
		// built it.
		if (mView != null) {
			ViewParent parent = mView.getParent();
			// An Android view can have only one parent, and adding a view that still has one
			// throws. Detaching it from any earlier container lets the same view be returned
			// again.
			if (parent != null) {
				((ViewGroup) parent).removeView(mView);
			}

			return mView;
		}

		throw new RuntimeException("please init mView in onCreateInit");
	}

}
