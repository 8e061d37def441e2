/*
 * Thin wrappers over android.util.Log at the debug, error and warning levels. logException logs
 * the full stack trace at error level under the fixed tag "Exception".
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.util;

import android.util.Log;

public class LogUtil {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Exception", Log.getStackTraceString(throwable));
    }
}
