/*
 * Builds a permission request with chained calls and sends it. Listeners wait in a static map
 * keyed by request code. If every permission is already granted, send answers at once. Otherwise
 * only the missing ones are requested. The activity must pass its onRequestPermissionsResult
 * arguments to onRequestPermissionResult, which removes the waiting listener and answers it.
 */
package com.fenrolin.manyou.utils.permissutil;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions; the asking activity hands the result to onRequestPermissionResult,
 * which answers the listener waiting on that request code.
 */
public class KbPermission {
    /**
     * Static so the listener survives until the activity's result callback. A second send with the
     * same code replaces the earlier listener.
     */
    private static final Map<Integer, KbPermissionListener> waiting = new HashMap<>();
    private final Activity activity;
    private int requestCode;
    /**
     * Starts empty, so sending without permission(...) reaches onPermit at once.
     */
    private String[] permissions = new String[0];
    private KbPermissionListener listener;

    private KbPermission(Activity activity) {
        this.activity = activity;
    }

    public static KbPermission with(Activity activity) {
        return new KbPermission(activity);
    }

    public KbPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public KbPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public KbPermission callBack(KbPermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set requestCode, permission and callBack before send.
     */
    public void send() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // When nothing is missing, the listener gets all requested permissions and no system
            // dialog appears.
            listener.onPermit(requestCode, permissions);
        } else {
            waiting.put(requestCode, listener);
            // Only the denied permissions are asked for, so the result later holds that subset.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the listener means a repeated or unknown result code is ignored.
        KbPermissionListener listener = waiting.remove(requestCode);
        if (listener == null) {
            return;
        }
        // One refusal is enough for onCancel. An empty grantResults array passes the loop and
        // reaches onPermit.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onCancel(requestCode, permissions);
                return;
            }
        }
        listener.onPermit(requestCode, permissions);
    }
}
