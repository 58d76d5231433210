/*
 * Logging facade whose tagged methods have empty bodies, so every call does nothing; the untagged
 * overloads only forward with the fixed default tag.
 */
package com.elretor.bookapp.download.util;

public class L {
	private static final String TAG = "MultiThreadDownload";

	public static void d(String tag, String msg) {
	}
	public static void d(String msg) {
		d(TAG, msg);
	}
	public static void i(String tag, String msg) {
	}

	public static void i(String msg) {
		i(TAG, msg);
	}
	public static void e(String tag, String msg) {
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
	}
}
