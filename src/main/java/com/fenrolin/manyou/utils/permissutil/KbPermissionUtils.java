package com.fenrolin.manyou.utils.permissutil;

import android.os.Build;

public class KbPermissionUtils {

    /** runtime permissions exist from Android 6.0 on */
    public static boolean needRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
