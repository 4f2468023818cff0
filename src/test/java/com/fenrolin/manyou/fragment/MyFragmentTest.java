/*
 * Tests the "my" tab inside MainActivity. A guest sees guest text and a closable banner, and every
 * entry except settings sends the guest to login. A logged-in user sees the account name and a VIP
 * line that follows the server after each switch back to the tab, and the entries open their own
 * screens.
 */
package com.fenrolin.manyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.FeedActivity;
import com.fenrolin.manyou.activity.MainActivity;
import com.fenrolin.manyou.activity.ServiceUserActivity;
import com.fenrolin.manyou.activity.SetActivity;
import com.fenrolin.manyou.activity.VideoLoginActivity;
import com.fenrolin.manyou.activity.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFragmentTest extends AppTest {
    private Activity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The ImageView must have a drawable, or shadowOf fails. This returns the resource id the
     * drawable was created from.
     */
    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the view and returns the class of the activity started. It throws if nothing was
     * started.
     */
    private String opens(int id) {
        click(activity, id);
        return nextStarted().getComponent().getClassName();
    }

    /**
     * Lets pending requests finish and then sets the server's VIP. It switches to the first tab
     * and back to force a refresh, and waits until the VIP date text equals shown.
     */
    private void showVip(String uuid, int type, String end, String shown) {
        waitForAnswers();
        server.setVip(uuid, type, end);
        click(activity, R.id.tab_rb_as);
        click(activity, R.id.tab_rb_cs);
        waitFor(() -> text(R.id.user_vip_date).equals(shown));
    }

    @Test
    public void loggedOutShowsAGuestWhoseEntriesOpenTheLoginAndTheBannerCloses() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The plain performClick and the one-task-at-a-time loop stop as soon as csj_lay exists.
        // That way the banner is caught while visible, before later tasks run.
        activity.findViewById(R.id.tab_rb_cs).performClick();
        while (activity.findViewById(R.id.csj_lay) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        View banner = activity.findViewById(R.id.csj_lay);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.findViewById(R.id.close_lay).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The guest texts are checked only after the remaining main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("游客登录", text(R.id.tv_account));
        assertEquals("未充值会员", text(R.id.user_vip_date));
        assertEquals(R.mipmap.ic_vipbiao_normal, image(R.id.iv_vip_biao));
        for (int id : new int[]{R.id.top_lay, R.id.dingyue_my_lay, R.id.vip_service_iv, R.id.kefu_my_lay, R.id.fankui_lay}) {
            // For a guest, each of these five entries opens the login screen instead of its own
            // screen.
            assertEquals(VideoLoginActivity.class.getName(), opens(id));
        }
        // Settings opens even for a guest.
        assertEquals(SetActivity.class.getName(), opens(R.id.shezhi_my_lay));
    }

    @Test
    public void loggedInShowsTheNameAndTheVipStateAfterIsVip() {
        String uuid = login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.tab_rb_cs);
        assertEquals("13800138000", text(R.id.tv_account));
        // Type 2 shows the end date with a suffix and the selected badge. Type 1 with an empty end
        // shows a label with no date. Type 0 goes back to the guest's VIP text and the normal
        // badge.
        showVip(uuid, 2, "2030-01-01", "2030-01-01到期");
        assertEquals(R.mipmap.ic_vipbiao_select, image(R.id.iv_vip_biao));
        showVip(uuid, 1, "", "终身会员");
        showVip(uuid, 0, "", "未充值会员");
        assertEquals(R.mipmap.ic_vipbiao_normal, image(R.id.iv_vip_biao));
        // When logged in, the banner stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.csj_lay).getVisibility());
        assertEquals(VipActivity.class.getName(), opens(R.id.dingyue_my_lay));
        assertEquals(ServiceUserActivity.class.getName(), opens(R.id.kefu_my_lay));
        assertEquals(FeedActivity.class.getName(), opens(R.id.fankui_lay));
        click(activity, R.id.top_lay);
        // The top area starts no activity once the user is logged in.
        assertNull(nextStarted());
    }
}
