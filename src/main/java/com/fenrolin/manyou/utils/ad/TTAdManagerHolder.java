/*
 * Starts the ad SDK once per process with a fixed app id and the app's label as its name. The
 * manager comes from the SDK itself.
 */
package com.fenrolin.manyou.utils.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告SDK初始化
 */
public class TTAdManagerHolder {
    private static final String APP_ID = "5000000";
    private static boolean sInit;

    /**
     * Hands back the SDK's ad manager. Callers should run init first so the SDK is configured.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        // sInit makes repeat calls return at once, so later activities can call init without
        // setting the SDK up again.
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .build());
        sInit = true;
    }
}
