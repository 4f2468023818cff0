/*
 * Callback pair, each taking a request code and permission names.
 */
package com.fenrolin.manyou.utils.permissutil;

public interface KbPermissionListener {
    void onPermit(int requestCode, String... permission);

    void onCancel(int requestCode, String... permission);
}
