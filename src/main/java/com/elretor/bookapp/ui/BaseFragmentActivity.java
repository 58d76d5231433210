/*
 * Base for fragment activities. onCreate locks portrait, registers the activity with AppManager,
 * makes the status bar translucent on KitKat and later, and sets the layout. It then runs four
 * subclass hooks in a fixed order. onDestroy removes the activity from AppManager, and isSwitching
 * is cleared on every resume.
 */
package com.elretor.bookapp.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.utils.AnimationUtils;

/**
 * <ul>
 * <strong>使用方法</strong>
   <li>含Fragment的Activity继承{@link BaseFragmentActivity}</li>
   <li>在父类的方法中实现相应的方法。</li>
   <li>调用{@link #showToastShort(String)}显示吐司</li>
 * </ul>
 *
 */

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected AppApplication application;
	public boolean isSwitching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The cast requires the manifest's application class to be AppApplication; any other class
		// throws ClassCastException here.
		application = (AppApplication) getApplication();
		AppManager.getInstance().addActivity(this);//统一管理Activity

		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// The layout is set before init so views looked up in init exist; then setListener,
		// initData and processLogic run in that order on each creation.
		setContentView(getContentViewId());
		init();
		setListener();
		initData();
		processLogic();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the activity leaves the shared stack before it is torn
		// down.
		AppManager.getInstance().finishActivity(this);
		super.onDestroy();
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

	/**
	 * 显示一个提示Toast，时间短
	 *
	 * @param message
	 */
	protected void showToastShort(String message) {
		// Uses the application context, so the toast keeps no reference to this activity.
		Toast.makeText(AppApplication.getContext(), message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个提示Toast，时间长
	 *
	 * @param message
	 */
	protected void showToastLong(String message) {
		Toast.makeText(AppApplication.getContext(), message,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 页面跳转效果
	 */
	protected void pageSwitch() {
		AnimationUtils.switchActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset each time the page returns to the foreground, so a flag set before leaving does
		// not carry over.
		isSwitching = false;
	}

}
