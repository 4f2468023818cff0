/*
 * Replays WeChat's answer to the app's SendAuth request the way WeChat delivers it, by starting
 * WXEntryActivity with the SDK's message intent. It then checks what a granted or refused answer
 * leaves in SharePManager. In the granted case it also checks that a paused VideoLoginActivity
 * finishes the login once resumed, ending on MainActivity.
 */
package com.fenrolin.manyou.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.MainActivity;
import com.fenrolin.manyou.activity.VideoLoginActivity;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WXEntryActivityTest extends AppTest {

    /** Plays WeChat's answer to the app's SendAuth request. */
    private WXEntryActivity answer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "c0de";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key and the content carrying the app's wx_id copy what WeChat adds to its
        // answer. MMessageActV2.send then starts an intent that Robolectric records, and
        // nextStarted hands that intent to the built activity.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.wx_id);
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void aGrantedCodeIsStoredAndTheLoginScreenLogsInOnReturn() {
        // The login screen is paused, as it is while WeChat is in front, and it acts on the stored
        // answer only when resumed.
        ActivityController<VideoLoginActivity> login = Robolectric.buildActivity(VideoLoginActivity.class).setup().pause();
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);
        // The entry screen finishes asynchronously after handling a granted code, so the test
        // waits before reading the cache. The openid stored is the server's answer for code c0de.
        waitFor(entry::isFinishing);
        assertTrue(SharePManager.getCACHED_WX_INFO().contains("\"openid\":\"openid_c0de\""));

        login.resume();
        // The user id appears only after the login request's answer arrives, and the server must
        // then know that user.
        waitFor(() -> !SharePManager.getCachedUserid().isEmpty());
        assertTrue(server.hasUser(SharePManager.getCachedUserid()));
        assertEquals("登录成功", toast());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void aRefusedAnswerStoresNothing() {
        // A refused answer finishes the screen at once, with no wait, and leaves the WeChat cache
        // empty.
        assertTrue(answer(BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        assertEquals("", SharePManager.getCACHED_WX_INFO());
    }
}
