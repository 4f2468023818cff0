/*
 * Shows short toasts centred on screen.
 */
package com.fenrolin.manyou.utils.commonutil;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.fenrolin.manyou.base.MyApp;

public class ToastHelper {

    /**
     * Uses the application context from MyApp, so it can be called without an activity.
     */
    public static void showCenterToast(String msg) {
        showCenter(MyApp.getContext(), msg);
    }

    public static void showCenter(Context context, String msg) {
        // The application context keeps the toast from holding on to an activity. The gravity is
        // changed before show.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
