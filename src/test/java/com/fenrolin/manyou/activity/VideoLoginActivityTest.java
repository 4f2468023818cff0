/*
 * Tests the login screen's agreement checkbox, the two agreement links and the cancel button.
 * Login is refused until the box is ticked.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoLoginActivityTest extends AppTest {

    @Test
    public void theBoxGatesLoginAndTheLinksAndCancelLeave() {
        VideoLoginActivity activity = Robolectric.buildActivity(VideoLoginActivity.class).setup().get();
        ImageView box = activity.findViewById(R.id.wx_gouxuan_iv);
        // After one click the box shows its normal image, and login is refused with the must-agree
        // toast.
        click(activity, R.id.wx_gouxuan_iv);
        assertEquals(R.mipmap.ic_wx_normal, shadowOf(box.getDrawable()).getCreatedFromResId());
        click(activity, R.id.wx_login_tv);
        assertEquals("请先勾选并同意用户协议", toast());
        click(activity, R.id.wx_gouxuan_iv);
        // After a second click the box shows its selected image. Login now gets past the check and
        // fails only because no WeChat client is installed.
        assertEquals(R.mipmap.ic_wx_select, shadowOf(box.getDrawable()).getCreatedFromResId());
        click(activity, R.id.wx_login_tv);
        assertEquals("您的设备未安装微信客户端", toast());

        // The links open the agreement page with type "1" and the privacy page with type "2".
        click(activity, R.id.wx_yonghuxieyi_tv);
        assertEquals("1", nextStarted().getStringExtra("type"));
        click(activity, R.id.wx_yinsizhengce_tv);
        assertEquals("2", nextStarted().getStringExtra("type"));
        click(activity, R.id.wx_cancle_tv);
        // Cancel goes to MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
