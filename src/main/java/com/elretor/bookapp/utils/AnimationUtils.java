/*
 * Applies one of three enter/exit animation pairs to an activity transition, and does nothing for
 * a null activity.
 */
package com.elretor.bookapp.utils;

import android.app.Activity;

import com.elretor.bookapp.R;

/**
 * 页面跳转动画
 */
public class AnimationUtils {

	/**
	 * 从右向左滑入
	 */
	public static void switchActivity(Activity activity) {
		// overridePendingTransition affects the transition just started or finished, so callers
		// must call this right after startActivity or finish.
		if (activity != null)
			activity.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	}

	/**
	 * 淡入淡出（启动页、引导页）
	 */
	public static void switchActivityFade(Activity activity) {
		if (activity != null)
			activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	/**
	 * 从上向下滑入
	 */
	public static void switchActivity_down(Activity activity) {
		if (activity != null)
			activity.overridePendingTransition(R.anim.activity_slide_in_top, R.anim.activity_slide_out_bottom);
	}
}
