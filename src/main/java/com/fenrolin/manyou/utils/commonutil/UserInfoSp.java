/*
 * Keeps objects as Gson JSON strings in one private SharedPreferences file, keyed by a name taken
 * from a Class or a Type. The put methods serialize the object and commit the write; the get
 * methods read the string back and parse it. The Class overloads key by clazz.getName() and the
 * Type overloads by type.toString(), so an object must be read with the same kind of key it was
 * written with.
 */
package com.fenrolin.manyou.utils.commonutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 用户基本信息存在SharedPreferences
 */
public class UserInfoSp {

    private static final String DEFAULT_SP_NAME = "manyou_wx";

    /**
     * Returns null when no entry exists, when the stored string is empty, and when Gson throws
     * while parsing, so callers cannot tell a missing entry from an unreadable one.
     */
    public static <T> T getObject(Context context, Class<T> clazz) {
        String model = getLoginModel(context, getKey(clazz), null);
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(model, clazz);
        } catch (Exception e) {
            //Classcastexception    jsonSyntaxException
            return null;
        }
    }

    public static <T> T getObject(Context context, Type type) {
        String model = getLoginModel(context, getKey(type), null);
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(model, type);
        } catch (Exception ignored) {
            //Classcastexception    jsonSyntaxException
            return null;
        }
    }

    public static void putObject(Context context, Object model) {
        // The key is the runtime class, so a subclass instance is stored under the subclass name
        // and getObject with the base class will not find it.
        putLoginModel(context, getKey(model.getClass()), new Gson().toJson(model));
    }

    public static void putObject(Context context, Object model, Type type) {
        // For a plain Class, type.toString() gives "class x.Y" while getKey(Class) gives "x.Y", so
        // a value written here cannot be read through getObject(Context, Class).
        putLoginModel(context, getKey(type), new Gson().toJson(model));
    }

    public static void removeObject(Context context, Class<?> clazz) {
        remove(context, getKey(clazz));
    }

    public static void removeObject(Context context, Type type) {
        remove(context, getKey(type));
    }

    public static String getKey(Class<?> clazz) {
        return clazz.getName();
    }

    public static String getKey(Type type) {
        return type.toString();
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }
    /** 以给定的键存储模型的JSON字符串 */
    public static void putLoginModel(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getLoginModel(Context context, String key, String defValue) {
        // defValue is returned when key has no entry.
        return context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

}
