/*
 * Tests the version row's update check. When the server reports the current version, a toast
 * appears. When it reports a newer one, a dialog appears whose button downloads the APK and then
 * fires an install intent. A second test runs the shared download-failure retry check from the
 * same row.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetActivityUpdateTest extends AppTest {

    @Test
    public void versionRowSaysLatestOrDownloadsAndInstalls() {
        // Both storage permissions are granted before the activity is built, so the download does
        // not stop to request them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The latest version equals the app's own version, so clicking the row only shows the
        // up-to-date toast.
        server.setLatestVersion("1.0.0");
        Activity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(activity, R.id.banben_lay);
        waitFor(() -> "已是最新版本".equals(toast()));

        server.setLatestVersion("1.0.1");
        click(activity, R.id.banben_lay);
        waitFor(() -> dialog() != null);
        click(dialog(), R.id.update_progress_info);
        // The download runs in the background, and the install intent is only started once it
        // finishes.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is handed to the installer as a content URI from the app's FileProvider with the
        // package-archive MIME type.
        assertEquals("content://com.fenrolin.manyou.myfileprovider/download/ManUpdate.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFailedDownloadIsTriedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The latest version is not set before clicking the row here. The download path is then
        // checked by the shared downloadFailsAndIsTriedAgain helper.
        click(Robolectric.buildActivity(SetActivity.class).setup().get(), R.id.banben_lay);
        downloadFailsAndIsTriedAgain();
    }
}
