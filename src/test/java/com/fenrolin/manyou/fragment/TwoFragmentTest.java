/*
 * Tests the video list on the second tab. A guest is sent to login. A logged-in user gets two
 * trial plays and is then sent to the VIP screen. A VIP user plays without using up trials. The
 * trial count is read from SharePManager.
 */
package com.fenrolin.manyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.MainActivity;
import com.fenrolin.manyou.activity.VideoLoginActivity;
import com.fenrolin.manyou.activity.VideoPlayActivity;
import com.fenrolin.manyou.activity.VipActivity;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class TwoFragmentTest extends AppTest {

    /**
     * Clicks a row with a null view, using the position as the id, and returns the intent that
     * click started, or null if there was none.
     */
    private Intent tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        return nextStarted();
    }

    /**
     * Checks that the intent targets VideoPlayActivity and builds that activity from it. The name,
     * the video URI and the START state must match the item at position 1. The back button must
     * finish the player.
     */
    private void play(Intent intent) {
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertEquals("长城", ((TextView) player.findViewById(R.id.video_name_tv)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.play_video_view));
        assertEquals("https://video.example/changcheng.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        click(player, R.id.back_iv);
        assertTrue(player.isFinishing());
    }

    @Test
    public void videosPlayForTrialsThenVipAndAskAGuestToLogIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.tab_rb_ms);
        ListView list = controller.get().findViewById(R.id.jing_listview);
        // The list is filled in the background. Waiting for four items means the rows are in place
        // before any tap.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // A guest tap starts the login screen and shows the must-log-in toast.
        assertEquals(VideoLoginActivity.class.getName(), tap(list, 1).getComponent().getClassName());
        assertEquals("登录之后可以查看", toast());

        String uuid = login();
        play(tap(list, 1));
        play(tap(list, 1));
        // Two plays use up the trials, so the third tap opens VipActivity with the trials-used
        // toast.
        assertEquals(VipActivity.class.getName(), tap(list, 1).getComponent().getClassName());
        assertEquals("试用次数已用完，开通会员后可查看", toast());

        waitForAnswers();
        // Type 1 with an empty end date makes the user VIP. The resume refreshes the cache, and
        // the test waits until it reads 1.
        server.setVip(uuid, 1, "");
        controller.pause().resume();
        waitFor(() -> SharePManager.getCachedVip() == 1);
        play(tap(list, 1));
        // Playing as a VIP leaves the trial count at 2, so VIP plays are not counted.
        assertEquals(2, SharePManager.getTry_Video());
    }
}
