/*
 * Converts between dp and px and reports the screen size. Each call asks the application's
 * resources for their display metrics, and keepScreenOn sets or clears a window flag on the given
 * activity.
 */
package app.symezo.com.page.read.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.symezo.com.YueLuApp;

/**
 * Screen size and dp/px conversions from the application's display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return YueLuApp.instance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before the cast rounds to the nearest integer for positive values. For
        // example, 18 dp at density 2.75 is 49.5 + 0.5 = 50.0, which gives 50 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dpToPxInt(int dp) {
        return dpToPxInt((float) dp);
    }

    public static int pxToDpInt(int px) {
        // Rounds the same way. For example, 50 px at density 2.75 is 18.18 + 0.5, which gives 18
        // dp.
        return (int) (px / metrics().density + 0.5f);
    }

    public static void keepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
