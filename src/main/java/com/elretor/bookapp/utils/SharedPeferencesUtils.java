/*
 * Lets code read, write and clear preferences without a Context. Each call forwards to
 * wkvideoplayer's SharedPeferencesUtils with the application context from
 * AppApplication.getContext(), so these methods and the video player's helper work on the same
 * store.
 */
package com.elretor.bookapp.utils;

import com.elretor.bookapp.AppApplication;

/**
 * 不用传Context的配置存取，交给wkvideoplayer的SharedPeferencesUtils（同一个"config"存储）
 */
public class SharedPeferencesUtils {

	public static void saveBoolean(String key, boolean value) {
		com.android.tedcoder.wkvideoplayer.util.SharedPeferencesUtils.saveBoolean(AppApplication.getContext(), key, value);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return com.android.tedcoder.wkvideoplayer.util.SharedPeferencesUtils.getBoolean(AppApplication.getContext(), key, defValue);
	}

	public static void saveString(String key, String value) {
		com.android.tedcoder.wkvideoplayer.util.SharedPeferencesUtils.saveString(AppApplication.getContext(), key, value);
	}

	public static String getString(String key, String defValue) {
		return com.android.tedcoder.wkvideoplayer.util.SharedPeferencesUtils.getString(AppApplication.getContext(), key, defValue);
	}

	/**
	 * 清空所有的数据
	 */
	public static void clear() {
		com.android.tedcoder.wkvideoplayer.util.SharedPeferencesUtils.clear(AppApplication.getContext());
	}
}
