/*
 * Tests the settings screen, covering the version and cache rows, logout and account deletion.
 * Each action that changes something first opens a dialog with a cancel button and a confirm
 * button, and both buttons are exercised.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetActivityTest extends AppTest {
    /**
     * Set by open. The text helper reads from it, so open must come first.
     */
    private Activity activity;

    private void open() {
        activity = Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutShowsVersionAndCacheWithoutTheAccountRows() {
        open();
        assertEquals(app.getString(R.string.app_version), text(R.id.banben_tv));
        // Before cleaning, the cache size is whole kilobytes with a KB suffix. After cleaning it
        // reads "0.0KB", so the two values are formatted differently.
        assertTrue(text(R.id.clean_tv).matches("\\d+KB"));
        click(activity, R.id.clean_lay);
        assertEquals("0.0KB", text(R.id.clean_tv));
        assertEquals("已清理", toast());
        // When logged out, both account rows are GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.exit_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.zhuxiao_lay).getVisibility());
    }

    @Test
    public void logoutAsksThenClearsTheUserAndCloses() {
        login();
        open();
        click(activity, R.id.exit_login);
        // know_user_app is the dialog's cancel button. It closes the dialog and leaves the cached
        // user id alone.
        click(dialog(), R.id.know_user_app);
        assertFalse(dialog().isShowing());
        assertFalse(SharePManager.getCachedUserid().isEmpty());
        click(activity, R.id.exit_login);
        click(dialog(), R.id.exit_user_app);
        assertEquals("", SharePManager.getCachedUserid());
        assertEquals("", SharePManager.getCachedUsername());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAccountAsksThenRemovesTheUserAtTheStandIn() {
        // The cached id is not a user the server knows, so deletion fails with an error toast and
        // the activity stays open.
        SharePManager.setCachedUserid("unknown");
        open();
        click(activity, R.id.zhuxiao_lay);
        click(dialog(), R.id.queren_zhuxiao);
        waitFor(() -> "用户不存在".equals(toast()));
        assertFalse(activity.isFinishing());

        String uuid = login();
        // The dialog left from the failed attempt is closed with zaixiang_zhuxiao, the cancel
        // choice, before deletion is tried again with a real user.
        click(dialog(), R.id.zaixiang_zhuxiao);
        assertFalse(dialog().isShowing());
        click(activity, R.id.zhuxiao_lay);
        click(dialog(), R.id.queren_zhuxiao);
        // Deletion completes in the background. The activity then finishes, the server no longer
        // has the user, and the cached id is cleared.
        waitFor(activity::isFinishing);
        assertFalse(server.hasUser(uuid));
        assertEquals("注销成功", toast());
        assertEquals("", SharePManager.getCachedUserid());
    }
}
