/*
 * Screen helpers: one reads whether the system declares an on-screen navigation bar, one hides the
 * bars for a full-screen immersive window, and one returns the navigation bar's height in pixels.
 */
package com.fenrolin.manyou.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class ScreenTools {

    /** whether the device shows an on-screen navigation bar */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, and that is read as no
        // bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    /** 隐藏虚拟按键，全屏沉浸式 */
    public static void hideUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** navigation bar height in pixels, 0 without one */
    public static int getBottomHeight(Activity activity) {
        if (!hasNavBar(activity)) {
            return 0;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Both checks must pass; with no bar, or with no navigation_bar_height dimension, the
        // result is 0.
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
