/*
 * Reads and writes single strings in a private SharedPreferences file whose name the caller gives.
 */
package com.fenrolin.manyou.utils;

import android.content.Context;

/**
 * Strings in a named SharedPreferences file.
 */
public class CacheShare {

    public static String getValue(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putValue(Context context, String file, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background,
        // returning no result.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
