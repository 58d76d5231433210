/*
 * Holds a static, mutable copy of the build's DEBUG flag.
 */
package com.elretor.bookapp.common;

import com.elretor.bookapp.BuildConfig;

public class GlobalCache {

	/** 调试模式：打印日志、写错误日志 */
	public static boolean isDebug = BuildConfig.DEBUG;
}
