/*
 * Checks the share popup that share_my_lay opens on MainActivity's tab_rb_cs screen. A tap on its
 * backdrop only closes it, and each share button closes it and sends a WeChat webpage request.
 * That request is read back from the extras of the intent the WeChat SDK starts and checked for
 * title, description, link, a 150x150 thumbnail and the scene.
 */
package com.fenrolin.manyou.utils.dialogutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.PopupWindow;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Native graphics: the legacy Bitmap.compress gives a thumbnail too large for the WeChat SDK. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUtilsTest extends AppTest {
    private Activity activity;

    /**
     * Fails at once if the tap did not leave a popup showing, so later checks never run against a
     * stale popup.
     */
    private PopupWindow share() {
        click(activity, R.id.share_my_lay);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Rebuilds the request from the started intent's extras with fromBundle, then decodes the
     * thumbnail bytes to check its pixel size rather than its byte length.
     */
    private SendMessageToWX.Req send(int id) {
        PopupWindow popup = share();
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(nextStarted().getExtras());
        assertEquals("漫游3D街景-足不出户看家乡 看世界", req.message.title);
        assertEquals("720°全景展示，仿真人导游讲解", req.message.description);
        assertEquals(app.getString(R.string.share_url), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        return req;
    }

    @Test
    public void friendAndMomentsSendAWebpageAndTheBackdropOnlyCloses() throws Exception {
        // Installs a package named com.tencent.mm whose signature is the one the SDK holds in
        // WX_APP_SIGNATURE, read by reflection. The SDK then finds a correctly signed WeChat and
        // starts it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.tab_rb_cs);

        PopupWindow popup = share();
        // The backdrop tap must close the popup without sending, so no screen is started.
        popup.getContentView().findViewById(R.id.dialog_lay).performClick();
        assertFalse(popup.isShowing());
        assertNull(nextStarted());

        // share_friend_tv sends to a chat (WXSceneSession) and share_ciycle_tv to the timeline
        // (WXSceneTimeline).
        assertEquals(SendMessageToWX.Req.WXSceneSession, send(R.id.share_friend_tv).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, send(R.id.share_ciycle_tv).scene);
    }
}
