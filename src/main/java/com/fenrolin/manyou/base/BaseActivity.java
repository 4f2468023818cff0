/*
 * Base for the app's activities: it registers each instance with AppManager after creation and
 * removes it on destroy. It also forwards every permission result to KbPermission after the
 * framework's own handling.
 */
package com.fenrolin.manyou.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.manyou.utils.permissutil.KbPermission;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KbPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.removeActivity(this);
    }
}
