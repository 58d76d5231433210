/*
 * Holds static app identity strings, which can be reassigned, and three final HTTP timeout values.
 */
package com.elretor.bookapp;

public class AppConfig
{
	public static String appName = "BookApp";// 应用包名称
	public static String appPackageName = "com.elretor.bookapp";// 应用包名称
	public static String appVersion = "1.0";// 应用版本号

	/** HTTP请求超时设置 */
	public final static int HTTP_CONNECT_TIMEOUT = 2000;
	public final static int HTTP_REQUEST_TIMEOUT = 2000;
	public final static int HTTP_UPLOAD_TIMEOUT = 6000;
}
