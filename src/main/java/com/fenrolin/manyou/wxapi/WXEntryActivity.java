/*
 * Receives the WeChat SDK's callback intents. After a successful authorization it trades the
 * returned code for an access token and openid, then for the user's profile, and caches that
 * profile JSON through SharePManager. The intent goes to the SDK in onCreate and again in
 * onNewIntent, so a reused instance still gets its callback. The two HTTP calls run on a new
 * thread, and the activity finishes after them on the UI thread. Any other response finishes it at
 * once.
 */
package com.fenrolin.manyou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信登录回调：用 code 换取用户信息并缓存，VideoLoginActivity 在 onResume 中登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appId is kept in a field because the background thread needs it for the token request.
        appId = getString(R.string.wx_id);
        api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && ((SendAuth.Resp) resp).code != null) {
            final String code = ((SendAuth.Resp) resp).code;
            // OkHttp's execute blocks, and Android forbids network calls on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getUserInfo(code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            finish();
        }
    }

    /**
     * Nothing is cached when a call fails or a reply lacks access_token or openid; the exception,
     * a JSONException included, is only logged.
     */
    private void getUserInfo(String code) {
        OkHttpClient client = new OkHttpClient();
        try {
            JSONObject token = new JSONObject(get(client, RetrofitManagers.serverUrl("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                    + appId + "&code=" + code + "&grant_type=authorization_code")));
            String info = get(client, RetrofitManagers.serverUrl("https://api.weixin.qq.com/sns/userinfo?access_token="
                    + token.getString("access_token") + "&openid=" + token.getString("openid")));
            if (new JSONObject(info).has("openid")) {
                SharePManager.setCACHED_WX_INFO(info);
            }
        } catch (Exception e) {
            LogUtil.log("微信登录失败:" + e);
        }
    }

    private String get(OkHttpClient client, String url) throws Exception {
        // try-with-resources closes the response once the body has been read.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
