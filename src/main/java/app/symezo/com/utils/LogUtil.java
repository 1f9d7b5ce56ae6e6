/*
 * Writes debug and error logs under one fixed tag; e(Throwable) logs the full stack trace and
 * ignores null.
 */
package app.symezo.com.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Chouyu-debug";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable e) {
        if (e == null)
            return;
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
