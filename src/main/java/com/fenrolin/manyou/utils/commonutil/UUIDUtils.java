/*
 * Reads the device fields from Build, Wi-Fi, settings and telephony. Each read goes through
 * StringUtil.toVoidNull or a guard, so callers get strings rather than null.
 */
package com.fenrolin.manyou.utils.commonutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device fields sent with activation and login. What can't be read is "".
 */
public class UUIDUtils {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a Wi-Fi service the result is "". A null MAC from the connection info also
        // becomes "".
        return wifi == null ? "" : StringUtil.toVoidNull(wifi.getConnectionInfo().getMacAddress());
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A missing ANDROID_ID comes back as "".
        return StringUtil.toVoidNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** the IMEI of the given SIM slot */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context, int slot) {
        // Without READ_PHONE_STATE the telephony call is skipped and "" is returned.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 the IMEI of the given slot is read. Below that getDeviceId is used,
            // which ignores slot, so every slot gets the same value there.
            return StringUtil.toVoidNull(Build.VERSION.SDK_INT >= 26 ? tm.getImei(slot) : tm.getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
