/*
 * Drives the first-run agreement and permission screen through the manifest's launcher entry. The
 * agreement dialog's links open the two web pages. Declining opens a second dialog on top of the
 * first. Agreeing, with the permissions granted, leads to the splash screen. Denied permissions
 * bring a warning whose buttons either request again or leave. Once the agreement flag is stored,
 * the dialog is skipped.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuanXianActivityTest extends AppTest {
    /**
     * These are the three permissions the screen is expected to request. Tests grant them before
     * launching to take the granted path, and they are passed back as denied to reach the warning.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Starts the manifest's launcher activity, as the system does. */
    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) uses the first matching launcher activity and throws when none is declared.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        // The class is loaded by the resolved name and built with the same launcher intent, so
        // onCreate sees what a real launch would pass it.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /**
     * Returns the text of a TextView inside a dialog. It throws a ClassCastException if the id is
     * not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchShowsTheAgreementWithItsLinks() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof QuanXianActivity);
        Dialog agreement = dialog();
        assertTrue(agreement.isShowing());
        assertEquals("同意", text(agreement, R.id.yes_tv));
        assertEquals("不同意", text(agreement, R.id.no_tv));
        TextView links = agreement.findViewById(R.id.yonghu_check_tv);
        assertTrue(links.getText().toString().startsWith("您可阅读《用户协议》和《隐私政策》"));
        // The link text must carry exactly two ClickableSpans, in text order. The first opens a
        // page with type "1", and the second opens NormalH5Activity with type "2".
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        assertEquals("1", nextStarted().getStringExtra("type"));
        spans[1].onClick(links);
        Intent privacy = nextStarted();
        assertEquals(NormalH5Activity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("2", privacy.getStringExtra("type"));
    }

    @Test
    public void declineShowsATipThatClosesOnlyItself() throws Exception {
        launch();
        Dialog agreement = dialog();
        // Declining must open a new dialog. Closing it with haode_tv leaves the agreement dialog
        // on screen, so the user can still agree.
        click(agreement, R.id.no_tv);
        Dialog tip = dialog();
        assertNotSame(agreement, tip);
        click(tip, R.id.haode_tv);
        assertFalse(tip.isShowing());
        assertTrue(agreement.isShowing());
    }

    @Test
    public void agreeWithPermissionsActivatesAndGoesToTheSplash() throws Exception {
        // The permissions are granted before launch, so agreeing skips the permission request and
        // goes straight to the splash screen.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity activity = launch();
        click(dialog(), R.id.yes_tv);
        assertTrue(SharePManager.getIS_READ_XIEYI());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The activation request runs in the background, so the test waits until the server has
        // recorded a toJihuo call.
        waitFor(() -> server.calls().contains("toJihuo"));
    }

    @Test
    public void aDeniedPermissionWarnsThenRetriesOrExits() throws Exception {
        Activity activity = launch();
        click(dialog(), R.id.yes_tv);
        // No permissions are granted here, so agreeing requests all three at once.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Request code 100 with all three denied reaches the activity's result handler, which must
        // show a warning dialog.
        activity.onRequestPermissionsResult(100, PERMISSIONS, denied);
        Dialog warning = dialog();
        assertTrue(warning.isShowing());

        // The latest request is kept by identity. The confirm button counts as having requested
        // again only if it records a different request object.
        Object first = shadowOf(activity).getLastRequestedPermission();
        click(warning, R.id.queren_warn_tv);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // Cancel shows the toast and still moves on to the splash screen, even though permissions
        // are missing.
        click(warning, R.id.cancle_btn);
        assertEquals("拒绝必要权限将无法使用软件功能", toast());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSecondLaunchSkipsTheAgreement() throws Exception {
        // With the agreement flag stored and the permissions granted, no dialog is created and
        // launch goes on to the splash screen directly.
        SharePManager.setIS_READ_XIEYI(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        launch();
        assertNull(dialog());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
