/*
 * Base fragment that runs the same four setup hooks as BaseActivity, in the same order, when the
 * view is created. Subclasses inflate their layout first, then call this method to run the hooks.
 */
package com.calsavik.sx.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类先加载布局，再调用 super.onCreateView
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initControl();
		initView();
		initData();
		setListener();
		// The base supplies no view; subclasses use this call for its hooks and return their own
		// inflated view.
		return null;
	}

	/** 初始化控件 */
	protected abstract void initControl();

	/** 初始化控件中的内容 */
	protected abstract void initView();

	/** 处理业务 */
	protected abstract void initData();

	/** 设置监听器 */
	protected abstract void setListener();
}
