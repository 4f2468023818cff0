/*
 * Checks the main screen's tab switching, its back-press dialog and its VIP refresh on resume,
 * starting from a logged-in user. Each tab button is clicked in turn, and assertShown checks that
 * only that tab's fragment is visible. Pressing back opens a dialog, and the test dismisses it
 * without leaving. The server's VIP data is then changed, and a pause and resume must bring the
 * new type and end date into SharePManager's cache.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.fragment.MyFragment;
import com.fenrolin.manyou.fragment.OneFragment;
import com.fenrolin.manyou.fragment.ThreeFragment;
import com.fenrolin.manyou.fragment.TwoFragment;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    /**
     * Passes only when every fragment in the manager has the given class exactly when it is
     * visible, so one visible tab of the wrong class fails. The fragment's simple class name is
     * the failure message.
     */
    private static void assertShown(MainActivity activity, Class<?> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), tab.isInstance(f), f.isVisible());
        }
    }

    @Test
    public void tabsShowTheirFragmentBackAsksAndResumeRefreshesVip() {
        String uuid = login();
        server.setLatestVersion("1.0.0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertShown(activity, OneFragment.class);
        // Each button is paired by index with the fragment it must reveal. The loop ends on
        // tab_rb_as, which brings back the first tab, OneFragment.
        int[] buttons = {R.id.tab_rb_ms, R.id.tab_rb_cs, R.id.tab_rb_fs, R.id.tab_rb_as};
        Class<?>[] tabs = {TwoFragment.class, MyFragment.class, ThreeFragment.class, OneFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertShown(activity, tabs[i]);
        }
        // All four tab fragments are still in the manager after every tab has been visited, so
        // switching hides fragments instead of removing them.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());

        activity.onBackPressed();
        Dialog exit = dialog();
        assertTrue(exit.isShowing());
        click(exit, R.id.know_user_app);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The cached VIP value must still be 0 from startup before the server's value changes, so
        // that the later change of 1 can only come from the resume refresh.
        waitForAnswers();
        assertEquals(0, SharePManager.getCachedVip());
        server.setVip(uuid, 1, "2030-01-01");
        // The pause and resume are what start the VIP refresh, and waitFor polls until the cache
        // changes from 0 to 1.
        controller.pause().resume();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        assertEquals("2030-01-01", SharePManager.getCACHED_VIP_END());
        assertEquals(1, SharePManager.getCACHED_VIP_TYPE());
    }
}
