/*
 * Keeps one process-wide stack of open activities so any caller can get the top one, finish a
 * given activity, finish every activity of one class, or finish them all on exit. The stack is
 * static, so every caller of the lazily created singleton shares it, and finishing an activity
 * always takes it off the stack first.
 */
package com.elretor.bookapp;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 统一管理Activity的栈
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 当前的Activity（栈顶），没有时返回null
	 */
	public Activity getCurrentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 移出并结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !activity.isDestroyed()) {// onDestroy中调用时不再结束
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes entries from the stack, which would
		// break an iterator over the stack itself.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出应用程序：结束所有Activity
	 */
	public void AppExit() {
		// Each pass removes the current top through finishActivity, so the loop ends once the
		// stack is empty.
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}
}
