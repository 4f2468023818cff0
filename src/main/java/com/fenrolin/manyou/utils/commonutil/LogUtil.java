/*
 * Writes debug messages to the log under one fixed tag.
 */
package com.fenrolin.manyou.utils.commonutil;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "manyou";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
