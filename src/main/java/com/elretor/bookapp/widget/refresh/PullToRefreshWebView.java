/*
 * Puts a MyWebView inside a FrameLayout under the base pull header. A downward pull is allowed
 * only while the page is at its top and canPullDownToRefresh is true. Upward pulls never start,
 * because isReadyForPullEnd keeps the base's false.
 */
package com.elretor.bookapp.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elretor.bookapp.widget.MyWebView;

/**
 * 可下拉刷新的MyWebView。MyWebView放在一层FrameLayout里，
 * MyWebChromeClient通过webView.getParent().getParent()找到本控件，加载到99%时结束刷新。
 */
public class PullToRefreshWebView extends PullToRefreshBase<MyWebView> {

	/** 是否允许下拉刷新 */
	public boolean canPullDownToRefresh = true;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyWebView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyWebView(context);
	}

	@Override
	protected void addRefreshableView(MyWebView refreshableView) {
		FrameLayout container = new FrameLayout(getContext());
		container.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The extra FrameLayout level makes this control the web view's grandparent, which the
		// getParent().getParent() lookup in the class comment depends on.
		addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	@Override
	protected boolean isReadyForPullStart() {
		return canPullDownToRefresh && getRefreshableView().getScrollY() == 0;
	}

	/**
	 * 没有监听时，下拉即重新加载当前页面
	 */
	@Override
	protected void onRefreshWithoutListener() {
		// This replaces the base default, which finishes at once: here REFRESHING and the shown
		// header stay in place until onRefreshComplete is called.
		getRefreshableView().reload();
	}
}
