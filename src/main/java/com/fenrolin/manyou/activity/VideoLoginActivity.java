/*
 * Shows a looping background video behind a WeChat sign-in screen, then trades the cached WeChat
 * profile for an account on the app's own server. onCreate wires the buttons and registers the
 * WeChat API, and the login tap sends an authorization request only while the consent checkbox is
 * ticked. This class does not receive the WeChat reply. Instead, each onResume with no cached user
 * id parses any WeChat info cached in SharePManager, stores its fields and calls toLogin. A
 * successful login caches the returned uuid and moves on to MainActivity, and the progress dialog
 * is shown and hidden through posts to the main looper.
 */
package com.fenrolin.manyou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.AppManager;
import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.base.ScreenTools;
import com.fenrolin.manyou.bean.UserBean;
import com.fenrolin.manyou.utils.StrUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.netutil.EncryDataUtils;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.fenrolin.manyou.view.CustomerVideoView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频背景的微信登录页
 */
public class VideoLoginActivity extends AppCompatActivity implements View.OnClickListener{


    /**
     * Set to this activity in onCreate and used as the context for the WeChat API, intents,
     * dialogs and the main-looper handlers.
     */
    private Activity activity;

    /**
     * 微信登录参数
     */
    private IWXAPI api;
    /**
     * Read from R.string.wx_id in onCreate before regToWx runs, because registration uses it.
     */
    private String appId;
    /**
     * Created lazily on the first showDialog and reused afterwards, so at most one progress dialog
     * exists per activity.
     */
    private ProgressDialog waitingDialog;
    /**
     * Filled in toLogin from the cached OAID, otherwise the app-level one, otherwise the empty
     * string, so the "oaid" parameter is never null.
     */
    private String oaid;

    //注册key
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        //将应用的appId注册到微信
        api.registerApp(appId);
    }
    //======================   微信登录start ==========================================================

    private boolean isSelect = true;

    /**
     * Checkbox icon that mirrors isSelect, which starts true, so consent begins ticked.
     */
    private ImageView ivSelect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); //布局不受屏幕边界限制
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_videologin);
        activity =this;

        if(ScreenTools.hasNavBar(this)){
            //全屏沉浸式方法
            ScreenTools.hideUIMenu(this);
        }

        videoView = findViewById(R.id.videoView);
        appId = getResources().getString(R.string.wx_id);
        TextView loginBtn = findViewById(R.id.wx_login_tv);
        TextView yonghuBtn = findViewById(R.id.wx_yonghuxieyi_tv);
        TextView yinsiBtn = findViewById(R.id.wx_yinsizhengce_tv);
        TextView cancleBtn = findViewById(R.id.wx_cancle_tv);
        ivSelect = findViewById(R.id.wx_gouxuan_iv);

        yonghuBtn.setOnClickListener(this);
        yinsiBtn.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // Must run after appId is read, and before any click can reach onClick, which calls
        // api.isWXAppInstalled() and api.sendReq().
        regToWx();

        videoView.setVideoURI(Uri.parse("android.resource://com.fenrolin.manyou/2131558400"));
        // The start call is wrapped in try so that a playback failure only logs and does not end
        // onCreate early.
        videoView.requestFocus();
        try {
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //播放结束后循环播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on each completion is what makes the background video loop; onResume
                // also restarts it after the activity returns to the foreground.
                videoView.start();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_yonghuxieyi_tv:
                //用户协议
                toOther("1");
                break;
            case R.id.wx_yinsizhengce_tv:
                //隐私政策
                toOther("2");
                break;
            case R.id.wx_gouxuan_iv:
                // Each tap flips consent, and setImage swaps the icon to match, so two taps return
                // to the ticked state.
                isSelect = !isSelect;
                setImage();
                break;
            case R.id.wx_cancle_tv:
                //取消登录
                toMain();
                break;
            case R.id.wx_login_tv:
                // Login goes ahead only when consent is ticked and the WeChat app is installed;
                // each other case shows a toast and sends nothing.
                if (isSelect) {
                    //微信登录
                    if (api.isWXAppInstalled()) {
                        final SendAuth.Req req = new SendAuth.Req();
                        // The userinfo scope asks WeChat for profile data. onResume later expects
                        // the nickname, headimgurl, openid and unionid fields in the cached info.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                    } else {
                        ToastHelper.showCenterToast("您的设备未安装微信客户端");
                    }
                } else {
                    ToastHelper.showCenterToast("请先勾选并同意用户协议");
                }
                break;
        }
    }

    //修改选择框图标
    private void setImage() {
        if (isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_wx_select);
        } else {
            ivSelect.setImageResource(R.mipmap.ic_wx_normal);
        }
    }

    //隐私设置，协议
    private void toOther(String type) {
        // The type extra is "1" for the user agreement and "2" for the privacy policy, as passed
        // from onClick.
        Intent intent = new Intent(activity, NormalH5Activity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    //======================   微信登录end ==========================================================

    /**
     * 登录页登录
     */
    public void toLogin() {
        String phoneModel = SharePManager.getUSER_MODEL();//手机型号
        String mac = SharePManager.getUSER_MAC();//MAC地址
        String androidId = SharePManager.getUSER_ANDROID();//AndroidID
        String imei = SharePManager.getUSER_IMEI();//IMEI
        String imei1 = SharePManager.getUSER_IMEI1();//IMEI
        showDialog();

        // A cached OAID takes priority; MyApp's value is the fallback, and an empty one becomes
        // "".
        if (ExampleUtil.isEmpty(SharePManager.getUSER_OAID())) {
            String appOaid = MyApp.getOaid();
            if (ExampleUtil.isEmpty(appOaid)) {
                oaid = "";
            } else {
                oaid = appOaid;
            }
        } else {
            oaid = SharePManager.getUSER_OAID();
        }
        //微信信息保存成功：开始自己服务器登陆
        Map<String, String> params = new HashMap<>();
        params.put("openid", SharePManager.getCACHED_WX_OPENID());
        params.put("wechat_photo", SharePManager.getCachedUserHead());
        params.put("nick_name", SharePManager.getCachedUsername());
        params.put("versions", getString(R.string.update_version));
        // Seconds since the epoch, from integer division: 1700000000123 ms becomes "1700000000".
        params.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed over the five entries present at this point (openid,
        // wechat_photo, nick_name, versions, date_time). Every entry put after this line is sent
        // but is not part of the key.
        params.put("key", EncryDataUtils.encryData(ExampleUtil.formatUrlMap(params, true, true), "user_Login"));
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("device", "android");
        params.put("imei", StrUtil.toVoidNull(imei));
        params.put("imei1", StrUtil.toVoidNull(imei1));
        params.put("device_id", StrUtil.toVoidNull(imei));
        params.put("androidid", StrUtil.toVoidNull(androidId));
        params.put("mac", StrUtil.toVoidNull(mac));
        params.put("phone_model", StrUtil.toVoidNull(phoneModel));
        params.put("oaid", oaid);
        LogUtil.log("登录参数" + params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before the request is built.
        retrofitManagers.setHEADER_URL("https://api.travel-service.example/jingdian_my/");
        rxManager.addObserver(retrofitManagers
                .doRequest(retrofitManagers.getRequestService().wxLogin(params), new RxObserverListener<UserBean>() {
                    @Override
                    public void onSuccess(UserBean data) {
                        if (data != null) {
                            // The uuid is cached before umengEvent runs, because that event reads
                            // the user id back from SharePManager.
                            SharePManager.setCachedUserid(data.getUuid());
                            umengEvent();
                            toMain();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        dismissDialog();
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        dismissDialog();
                        // Status "1001" shows the success toast. Any other status shows the server
                        // message, or "失败" when the message is null.
                        if ("1001".equals(errorBean.getStatus())) {
                            ToastHelper.showCenterToast("登录成功");
                        } else {
                            ToastHelper.showCenterToast(errorBean.getMessage() == null ? "失败" : errorBean.getMessage());
                        }
                    }
                }));
    }

    /**
     * @description show加载中-progressdialog进度条--切到主线程执行
     */
    private synchronized void showDialog() {
        // Runs on the main looper, so callers such as toLogin may call it from any thread. The
        // dialog is shown only if it is not already visible and the activity is not destroyed.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                if (waitingDialog != null && !waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.show();
                }
            }
        });
    }

    /**
     * @description dismiss加载中-progressdialog隐藏进度条--切到主线程执行
     */
    private synchronized void dismissDialog() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The isShowing and isDestroyed checks make a dismiss after finish, or a second
                // dismiss, do nothing.
                if (waitingDialog != null && waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }

    //背景视频播放控件
    private CustomerVideoView videoView;

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
        // The WeChat info is handled only while no server user id is cached, so a logged-in user
        // is not logged in again on every resume.
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            //微信登录返回数据
            String wechatInfo = SharePManager.getCACHED_WX_INFO();
            if (!ExampleUtil.isEmpty(wechatInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(wechatInfo);
                    // All four fields are read before any setter runs. A missing key therefore
                    // throws before anything is stored, leaving earlier cached values in place.
                    String nickName = jsonObject.getString("nickname");
                    String headImg = jsonObject.getString("headimgurl");
                    String openId = jsonObject.getString("openid");
                    String unionId = jsonObject.getString("unionid");
                    SharePManager.setCACHED_WX_OPENID(openId);
                    SharePManager.setCACHED_WX_UNIONID(unionId);
                    SharePManager.setCachedUsername(nickName);
                    SharePManager.setCachedUserHead(headImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //手动调用登陆
                toLogin();
            }
        }
    }

    /**
     * 友盟统计登录
     */
    private void umengEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SharePManager.getCachedUserid());
        // The "__login" event is tagged with the cached user id, which onSuccess has just set.
        MobclickAgent.onEvent(activity, "__login", map);
    }

    private void toMain() {
        // MainActivity is started only when AppManager does not report its instance as existing.
        // This activity finishes in both cases.
        if(!AppManager.isActivityExist(MainActivity.instance)){
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // Only the audio service is redirected to the application context; every other
                // service still comes from the activity's base context.
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the activity's default key
        // handling in onKeyDown is skipped.
        return false;
    }
}
