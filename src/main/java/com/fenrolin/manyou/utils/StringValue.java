/*
 * Forwards a resource id and context unchanged to ResourceUtil.getVal and returns its string.
 */
package com.fenrolin.manyou.utils;

import android.content.Context;

public class StringValue {

    public static String getVal(Context context, int resId) {
        return ResourceUtil.getVal(context, resId);
    }
}
