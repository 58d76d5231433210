/*
 * Abstract support-library fragment that gives subclasses the same hook order as the base
 * activities. The view is inflated from getContentViewId in onCreateView. Once the host activity
 * is created, init, setListener, initData and processLogic run in order. It caches the host
 * activity and application on attach, and offers loading dialog, toast and page-transition helpers
 * tied to the host activity.
 */
package com.elretor.bookapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.ui.dialog.LoadingDialog;
import com.elretor.bookapp.utils.AnimationUtils;

/**
 * <ul>
 * <strong>使用方法</strong>
 * <li>Fragment继承{@link BaseFragment}</li>
 * <li>在父类的方法中实现相应的方法。</li>
 * <li>调用{@link #showLoadingDialog()},显示加载框，调用{@link #dismissLoadingDialog()}关闭加载框</li>
 * <li>调用{@link #showToastShort(String)}显示吐司</li>
 * </ul>
 * 
 */
@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {
	private final String LOGTAG = "BaseFragment";
	protected LoadingDialog loadingDialog;
	protected Activity parentActivity;
	protected AppApplication appContext;

	@Override
	public void onAttach(Activity activity) {
		// Caches the host and its AppApplication before super.onAttach; the cast throws if the
		// application is another class.
		parentActivity = getActivity();
		appContext = (AppApplication) parentActivity.getApplication();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getContentViewId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so subclass hooks can look up views through getView().
		init();
		setListener();
		initData();
		processLogic();
		if (loadingDialog == null) {
			// The dialog uses the host activity as its context.
			loadingDialog = new LoadingDialog(getActivity());
		}

	}

	/**
	 * 添加视图Layout
	 * 
	 * @return
	 */
	protected abstract int getContentViewId();

	/**
	 * 初始化操作
	 */
	protected abstract void init();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 逻辑处理
	 */
	protected abstract void processLogic();

	/**** 基本功能 ****/

	protected void showToastShort(String message) {
		Toast.makeText(
			AppApplication.getContext(), 
			message, 
			Toast.LENGTH_SHORT).show();
	}
	
	protected void showToastLong(String message) {
		Toast.makeText(
			AppApplication.getContext(), 
			message, 
			Toast.LENGTH_LONG).show();
	}
	
	protected void showLoadingDialog() {
		try {
			if (loadingDialog == null) {
				// Created lazily with the current host activity if a hook asked for it before
				// onActivityCreated finished.
				loadingDialog = new LoadingDialog(getActivity());
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissLoadingDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面跳转效果
	 */
	protected void pageSwitch() {
		// Both transitions are applied to the host activity, not to the fragment.
		AnimationUtils.switchActivity(getActivity());
	}

	protected void pageSwitch_down() {
		AnimationUtils.switchActivity_down(getActivity());

	}
}
