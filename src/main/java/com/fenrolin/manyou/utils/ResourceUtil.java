/*
 * Returns the string resource resId from the context's resources.
 */
package com.fenrolin.manyou.utils;

import android.content.Context;

public class ResourceUtil {

    public static String getVal(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
