/*
 * Reads screen size and density from the context's display metrics and converts dp values to whole
 * pixels.
 */
package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;

/**
 * 屏幕尺寸与dp/px换算
 */
public class DensityUtil {

	// 屏幕宽度（像素）
	public static float getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 屏幕高度（像素）
	public static float getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// dp转px
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values, e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
