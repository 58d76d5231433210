/*
 * Reads and writes typed key-value pairs in one private SharedPreferences file named "config".
 * Each method first opens that file from the given Context if it is not yet cached, then stores it
 * in a static field. From then on, the cached instance serves every call and later Contexts are
 * not used. Writes go through commit(), which stores the change synchronously before the method
 * returns.
 */
package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPeferencesUtils {
	/**
	 * Null until the first call of any method here; after that it is shared by every method for
	 * the life of the process.
	 */
	private static SharedPreferences sp;
	private static final String SP_NAME = "config";

	// 保存到数据库
	public static void saveBoolean(Context conetext, String key, boolean value) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// commit() returns a success flag, which is dropped here, so a failed write is not
		// reported to the caller.
		sp.edit().putBoolean(key, value).commit();
	}

	// 读取数据库
	public static boolean getBoolean(Context conetext, String key,
			boolean defValue) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Returns defValue when the key is absent; a key stored with another type makes
		// SharedPreferences throw ClassCastException.
		return sp.getBoolean(key, defValue);
	}

	// 保存到数据库
	public static void saveString(Context conetext, String key, String value) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putString(key, value).commit();
	}

	// 读取数据库
	public static String getString(Context conetext, String key,
			String defValue) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getString(key, defValue);
	}

	// 保存到数据库
	public static void saveInt(Context conetext, String key, int value) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putInt(key, value).commit();
	}

	// 读取数据库
	public static int getInt(Context conetext, String key, int defValue) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getInt(key, defValue);
	}

	public static void saveFloat(Context conetext, String key, float value) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context conetext, String key, float defValue) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getFloat(key, defValue);
	}

	// 保存到数据库
	public static void saveLong(Context conetext, String key, long value) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sp.edit().putLong(key, value).commit();
	}

	// 读取数据库
	public static long getLong(Context conetext, String key, long defValue) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sp.getLong(key, defValue);
	}

	/**
	 * 清空所有的数据
	 * 
	 */
	public static void clear(Context conetext) {
		if (sp == null) {
			sp = conetext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}

		// Removes every key in the "config" file, whichever method or caller wrote it.
		sp.edit().clear().commit();
	}

}
