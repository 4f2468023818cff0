/*
 * Tests that the splash screen, with permissions granted, initialises the analytics SDK. When no
 * ad is shown, it forwards to the login screen for a guest and to the main screen for a logged-in
 * user.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.fenrolin.manyou.AppTest;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTest {

    /**
     * Only create is run, and nothing has been started yet. Idling the main looper runs the posted
     * work that finishes the splash and starts the next activity, whose class name is returned.
     */
    private String afterTheAd() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void withPermissionsItInitsAndOnNoAdGoesToLoginOrMain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The user is not logged in on the first pass. UMConfigure must have been initialised
        // during that pass.
        assertEquals(VideoLoginActivity.class.getName(), afterTheAd());
        assertTrue(UMConfigure.getInitStatus());
        login();
        // The same splash flow, now after login, goes to MainActivity.
        assertEquals(MainActivity.class.getName(), afterTheAd());
    }
}
