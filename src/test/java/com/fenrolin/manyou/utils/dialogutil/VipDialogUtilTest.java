/*
 * Builds VipDialogUtil on a running MainActivity and shows its warning dialog. It checks that the
 * dialog's video view got the app's resource URI and was started, and that both buttons reach the
 * listener in tap order, with the dialog closed at the end.
 */
package com.fenrolin.manyou.utils.dialogutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.VideoView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

public class VipDialogUtilTest extends AppTest {

    @Test
    public void playsTheVipVideoAndItsButtonsReachTheListener() {
        // With the latest version at 1.0.0, the test expects no update dialog on top, so dialog()
        // below returns the VIP dialog with its video view.
        server.setLatestVersion("1.0.0");
        VipDialogUtil util = new VipDialogUtil(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> heard = new ArrayList<>();
        util.setCallListener(new VipDialogUtil.CallListener() {
            @Override
            public void toVip() {
                heard.add("toVip");
            }

            @Override
            public void onFinish() {
                heard.add("onFinish");
            }
        });
        util.showWarn();
        Dialog dialog = dialog();
        VideoView video = dialog.findViewById(R.id.vip_videoview);
        assertEquals("android.resource://com.fenrolin.manyou/2131558401", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        click(dialog, R.id.click_tovip);
        click(dialog, R.id.close_dialog_iv);
        // The list keeps tap order, so the test fails if the buttons reach the wrong callback or
        // reach it twice.
        assertEquals("[toVip, onFinish]", heard.toString());
        assertFalse(dialog.isShowing());
    }
}
