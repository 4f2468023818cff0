/*
 * Reports whether a package is installed by asking PackageManager for its info: found gives true,
 * and NameNotFoundException gives false.
 */
package com.fenrolin.manyou.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
