/*
 * Forwards info and error messages to android.util.Log only while GlobalCache.isDebug is true;
 * when it is false, both methods drop the message.
 */
package com.elretor.bookapp.utils;

import android.util.Log;

import com.elretor.bookapp.common.GlobalCache;

public class LogUtils {
    private static final int DEVELOP = 0;
    private static final int DEBUG = 1;
    private static final int BATE = 2;
    private static final int RELEASE = 3;
    private static int currentStage = DEVELOP;

    public static void i(String tag, String message) {
        if (GlobalCache.isDebug) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (GlobalCache.isDebug) {
            Log.e(tag, message);
        }
    }

}
