/*
 * Base for tab pages built without a fragment. The constructor prepares an inflater from the
 * application context, builds the view with initView, then calls setListener and initData;
 * getContentView returns that view.
 */
package com.elretor.bookapp.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.elretor.bookapp.AppApplication;

/**
 * 页签的基类
 * 
 *
 */
public abstract class BasePager {
	private View view;
	protected LayoutInflater mInflater;

	public BasePager() {
		// 先准备好inflater，子类在initView中可直接使用
		mInflater = LayoutInflater.from(AppApplication.getContext());
		// Abstract calls made from the constructor run before subclass field initializers, so
		// those fields still hold their defaults here.
		view = initView();
		setListener();
		initData();
	}

	public abstract View initView();
	
	/**
	 * 设置监听
	 */
	public abstract void setListener();
	/**
	 * 初始化数据，当页签被创建的时候调用
	 */
	public abstract void initData();

	/**
	 * 返回该页签的视图
	 * 
	 * @return
	 */
	public View getContentView() {
		return view;
	}
}
