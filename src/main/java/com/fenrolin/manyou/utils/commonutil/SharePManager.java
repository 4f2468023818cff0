package com.fenrolin.manyou.utils.commonutil;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrolin.manyou.base.MyApp;

/**
 * The app's cached values. Strings read "" and numbers 0 while unset.
 */
public class SharePManager {
    /**
     * Every value lives in this one private preferences file. Renaming it would leave all earlier
     * values behind.
     */
    private static final String SP_NAME = "manyou";
    /** the logged-in user's fields, which clearCache() removes */
    private static final String[] USER_KEYS = {"CachedUserid", "CachedUsername", "CachedUserHead", "CachedVip",
            "CACHED_VIP_END", "CACHED_VIP_TYPE", "CACHED_WX_INFO", "CACHED_WX_OPPENID", "CACHED_WX_UNIONID"};

    /**
     * Opens the file through the application context each time, so it works from any caller
     * without holding an activity.
     */
    private static SharedPreferences sp() {
        return MyApp.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads "" while unset. A key stored through putInt here would throw ClassCastException on
     * this read, so each key must keep one type.
     */
    private static String getString(String key) {
        return sp().getString(key, "");
    }

    /**
     * apply writes in the background. The new value is visible to reads at once, but it may not
     * yet be on disk if the process dies.
     */
    private static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * Reads 0 while unset, so callers can't tell an unset counter or flag from a stored 0.
     */
    private static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * The one boolean flag. It reads false until set, and clearCache leaves it in place.
     */
    public static boolean getIS_READ_XIEYI() {
        return sp().getBoolean("IS_READ_XIEYI", false);
    }

    public static void setIS_READ_XIEYI(boolean read) {
        sp().edit().putBoolean("IS_READ_XIEYI", read).apply();
    }

    /**
     * Removes only the keys in USER_KEYS, in one edit. Device ids, the stored WX payment settings,
     * the counters and the read flag survive a logout.
     */
    public static void clearCache() {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static String getCachedUserid() {
        return getString("CachedUserid");
    }

    public static void setCachedUserid(String value) {
        putString("CachedUserid", value);
    }

    public static String getCachedUsername() {
        return getString("CachedUsername");
    }

    public static void setCachedUsername(String value) {
        putString("CachedUsername", value);
    }

    public static String getCachedUserHead() {
        return getString("CachedUserHead");
    }

    public static void setCachedUserHead(String value) {
        putString("CachedUserHead", value);
    }

    public static String getCACHED_VIP_END() {
        return getString("CACHED_VIP_END");
    }

    public static void setCACHED_VIP_END(String value) {
        putString("CACHED_VIP_END", value);
    }

    public static String getCACHED_WX_INFO() {
        return getString("CACHED_WX_INFO");
    }

    public static void setCACHED_WX_INFO(String value) {
        putString("CACHED_WX_INFO", value);
    }

    /**
     * The stored key is spelled "CACHED_WX_OPPENID". The getter, the setter and USER_KEYS all use
     * that literal, so changing it in one place would orphan the saved value.
     */
    public static String getCACHED_WX_OPENID() {
        return getString("CACHED_WX_OPPENID");
    }

    public static void setCACHED_WX_OPENID(String value) {
        putString("CACHED_WX_OPPENID", value);
    }

    public static void setCACHED_WX_UNIONID(String value) {
        putString("CACHED_WX_UNIONID", value);
    }

    /**
     * Device identifiers such as this one are not in USER_KEYS, so they outlive clearCache.
     */
    public static String getCachedDeviceID() {
        return getString("CachedDeviceID");
    }

    public static void setCachedDeviceID(String value) {
        putString("CachedDeviceID", value);
    }

    public static String getUSER_OAID() {
        return getString("USER_OAID");
    }

    public static void setUSER_OAID(String value) {
        putString("USER_OAID", value);
    }

    public static String getUSER_MAC() {
        return getString("USER_MAC");
    }

    public static void setUSER_MAC(String value) {
        putString("USER_MAC", value);
    }

    public static String getUSER_IMEI() {
        return getString("USER_IMEI");
    }

    public static void setUSER_IMEI(String value) {
        putString("USER_IMEI", value);
    }

    public static String getUSER_IMEI1() {
        return getString("USER_IMEI1");
    }

    public static void setUSER_IMEI1(String value) {
        putString("USER_IMEI1", value);
    }

    public static String getUSER_MODEL() {
        return getString("USER_MODEL");
    }

    public static void setUSER_MODEL(String value) {
        putString("USER_MODEL", value);
    }

    public static String getUSER_ANDROID() {
        return getString("USER_ANDROID");
    }

    public static void setUSER_ANDROID(String value) {
        putString("USER_ANDROID", value);
    }

    /**
     * The three WX settings are plain strings in the same file. They are not part of the user
     * fields that clearCache removes.
     */
    public static String getWX_APP_ID() {
        return getString("WX_APP_ID");
    }

    public static void setWX_APP_ID(String value) {
        putString("WX_APP_ID", value);
    }

    public static String getWX_SHANGHU_ID() {
        return getString("WX_SHANGHU_ID");
    }

    public static void setWX_SHANGHU_ID(String value) {
        putString("WX_SHANGHU_ID", value);
    }

    public static String getWX_ZHIFU_KEY() {
        return getString("WX_ZHIFU_KEY");
    }

    public static void setWX_ZHIFU_KEY(String value) {
        putString("WX_ZHIFU_KEY", value);
    }

    /**
     * The VIP state is stored as an int that reads 0 until set. clearCache removes it together
     * with the VIP end and type.
     */
    public static int getCachedVip() {
        return getInt("CachedVip");
    }

    public static void setCachedVip(int value) {
        putInt("CachedVip", value);
    }

    public static int getCACHED_VIP_TYPE() {
        return getInt("CACHED_VIP_TYPE");
    }

    public static void setCACHED_VIP_TYPE(int value) {
        putInt("CACHED_VIP_TYPE", value);
    }

    /**
     * Counters such as this one read 0 until set and are kept across clearCache.
     */
    public static int getTry_JieJ() {
        return getInt("Try_JieJ");
    }

    public static void setTry_JieJ(int value) {
        putInt("Try_JieJ", value);
    }

    public static int getTry_Video() {
        return getInt("Try_Video");
    }

    public static void setTry_Video(int value) {
        putInt("Try_Video", value);
    }

    public static int getCache_Scan() {
        return getInt("Cache_Scan");
    }

    public static void setCache_Scan(int value) {
        putInt("Cache_Scan", value);
    }

    public static int getCome_Click() {
        return getInt("Come_Click");
    }

    public static void setCome_Click(int value) {
        putInt("Come_Click", value);
    }

    public static void setCache_QuanXian(int value) {
        putInt("Cache_QuanXian", value);
    }
}
