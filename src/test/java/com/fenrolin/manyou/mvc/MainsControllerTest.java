/*
 * Checks the update flow that MainActivity starts at launch once storage permission is granted.
 * The update dialog shows the server's notes, and a tap on its progress label downloads the
 * package; a failed download can be tapped again.
 */
package com.fenrolin.manyou.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainsControllerTest extends AppTest {

    @Test
    public void aNewerVersionDownloadsAndAForeignApkIsDeleted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialog() != null);
        Dialog update = dialog();
        assertEquals("1.修复已知问题\n2.优化街景加载速度", ((TextView) update.findViewById(R.id.update_info)).getText().toString());
        TextView progress = update.findViewById(R.id.update_progress_info);
        // The package served here is expected to be deleted rather than installed: at 100% the
        // file is gone and no screen has been started.
        File apk = new File(app.getExternalFilesDir(null), "download/ManUpdate.apk");
        click(update, R.id.update_progress_info);
        waitFor(() -> "100%".equals(progress.getText().toString()) && !apk.exists());
        assertNull(nextStarted());
    }

    @Test
    public void aFailedDownloadIsTriedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        downloadFailsAndIsTriedAgain();
    }
}
