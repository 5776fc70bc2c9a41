/*
 * Adds or clears the translucent status-bar or navigation-bar flag on an activity's window. Both
 * public methods go through setFlag, which picks addFlags or clearFlags by the boolean.
 */
package com.norvafen.viemo;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowHelper {
    private WindowHelper() {
    }

    public static void setTranslucentStatus(Activity activity, boolean on) {
        setFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, on);
    }

    public static void setTranslucentNavigation(Activity activity, boolean on) {
        setFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, on);
    }

    private static void setFlag(Activity activity, int flag, boolean on) {
        if (on) {
            activity.getWindow().addFlags(flag);
        } else {
            activity.getWindow().clearFlags(flag);
        }
    }
}
