/*
 * Launch screen that decides whether to initialise the ad and analytics SDKs, may show a splash
 * ad, and then moves on to either the login or the main screen. onCreate checks app-op modes for
 * phone state, fine location and external storage. Only when all three are granted does it
 * initialise the ad SDK and Umeng, log a register event and, once a fixed cutoff time has passed,
 * load the ad. goToMainActivity performs every navigation: after an ad error, a timeout, a skip,
 * the countdown ending or a failed view attach. A separate chain, initquanxian to getDeviceInfo to
 * initLocation to loadSplashAd, collects device identifiers, caches them in SharePManager and
 * reports them through toJiHuo.
 */
package com.fenrolin.manyou.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.base.ScreenTools;
import com.fenrolin.manyou.utils.ad.TTAdManagerHolder;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.StringUtil;
import com.fenrolin.manyou.utils.commonutil.UUIDUtils;
import com.fenrolin.manyou.utils.netutil.DateUtils;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.fenrolin.manyou.utils.permissutil.KbPermission;
import com.fenrolin.manyou.utils.permissutil.KbPermissionListener;
import com.fenrolin.manyou.utils.permissutil.KbPermissionUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏页
 * 加载广告页面
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Identifiers gathered by getDeviceInfo; they are also written to SharePManager, and toJiHuo
     * reads them from there.
     */
    String oaid, androidId, model, mac;
    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;
    /**
     * Ad slot code id, read from a string resource in onCreate.
     */
    private String mCodeId;
    private String deviceid;
    private String imei0;
    private String imei1;
    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The navigation bar is hidden only on devices that have one.
        if (ScreenTools.hasNavBar(SplashActivity.this)) {
            ScreenTools.hideUIMenu(SplashActivity.this);
        }
        activity = this;

        mCodeId = getString(R.string.kaiping_ad_code_id);
        mSplashContainer = findViewById(R.id.splash_container);
        //        如果允许权限的情况下  先去初始化
        if (isAllow()) {
            initCSJ();
            initUmeng();
            umengEvent();
            // 指定日期之前不加载开屏广告
            if (DateUtils.getSysTime("2021-09-29 00:00:00") > DateUtils.currentTime()) {
                goToMainActivity();
            } else {
                loadSplashAd();
            }
        } else {
            // Without the needed permissions, neither SDK is initialised and no ad is requested.
            goToMainActivity();
        }


    }

    /**
     * 初始化穿山甲广告
     */
    private void initCSJ() {
        TTAdManagerHolder.init(MyApp.getContext());
    }

    /**
     * Requests phone-state permission, then continues to getDeviceInfo and initLocation whether it
     * is granted or cancelled, so a denial never halts the chain. Without runtime permissions it
     * runs them directly.
     */
    private void initquanxian() {
        if (KbPermissionUtils.needRequestPermission()) {
            final KbPermission permission = KbPermission.with(this).requestCode(100)
                    .permission(Manifest.permission.READ_PHONE_STATE);
            permission.callBack(new KbPermissionListener() {
                @Override
                public void onPermit(int requestCode, String... permission) {

                    //开启申请下一个权限
                    getDeviceInfo();
                    initLocation();

                }

                @Override
                public void onCancel(int requestCode, String... permission) {
                    getDeviceInfo();
                    initLocation();

                }
            }).send();
        } else {
            getDeviceInfo();
            initLocation();
        }

    }

    /**
     * Same pattern for fine location: every outcome ends in loadSplashAd.
     */
    private void initLocation() {
        if (KbPermissionUtils.needRequestPermission()) {
            final KbPermission permission = KbPermission.with(this).requestCode(100)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION);
            permission.callBack(new KbPermissionListener() {
                @Override
                public void onPermit(int requestCode, String... permission) {
                    loadSplashAd();
                }

                @Override
                public void onCancel(int requestCode, String... permission) {
                    loadSplashAd();
                }
            }).send();
        } else {
            loadSplashAd();
        }

    }


    //    获取设备信息
    private void getDeviceInfo() {
        initUmeng();
        // The OAID comes from the cached value when present, otherwise from MyApp.getOaid(); an
        // empty result becomes "" before it is cached.
        if (ExampleUtil.isEmpty(SharePManager.getUSER_OAID())) {
            oaid = MyApp.getOaid();
            if (ExampleUtil.isEmpty(oaid)) {
                oaid = "";
            }
        } else {
            oaid = SharePManager.getUSER_OAID();
        }
        model = StringUtil.toVoidNull(UUIDUtils.getDeviceBrand()) + StringUtil.toVoidNull(UUIDUtils.getSystemModel());
        mac = UUIDUtils.getMac(this);
        androidId = UUIDUtils.getAndroidId(this);
        SharePManager.setUSER_ANDROID(androidId);
        SharePManager.setUSER_MODEL(model);
        SharePManager.setUSER_OAID(oaid);
        SharePManager.setUSER_MAC(mac);


        // deviceid and imei0 both read slot 0, so they hold the same value; imei1 reads slot 1.
        deviceid = UUIDUtils.getIMEI(activity, 0);
        imei0 = UUIDUtils.getIMEI(activity, 0);
        imei1 = UUIDUtils.getIMEI(activity, 1);
        SharePManager.setCachedDeviceID(deviceid);
        SharePManager.setUSER_IMEI(imei0);
        SharePManager.setUSER_IMEI1(imei1);

        // Must run after the setters above, because toJiHuo builds its request from the
        // SharePManager values, not from these fields.
        toJiHuo();


    }

    /**
     * 初始化友盟
     */
    private void initUmeng() {
        // Crash-reporting options are configured before UMConfigure.init, which takes the app key
        // and channel from string resources.
        initCrashConfig();
        UMConfigure.init(MyApp.getContext(), getResources().getString(R.string.umeng_appkey), getResources().getString(R.string.youmeng_channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);//日志模式

    }

    /**
     * All seven switches in the bundle are set to false before it is handed to UMCrash.initConfig.
     */
    private void initCrashConfig() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enableJavaLog", false); // 控制台是否输出调试日志
        bundle.putBoolean("enableNativeLog", false); // 控制台是否输出so库加载日志
        bundle.putBoolean("enableCrashLog", false); // Java crash收集开关
        bundle.putBoolean("enableANRLog", false); // ANR收集开关
        bundle.putBoolean("enablePaLog", false); // 界面性能监控收集开关
        bundle.putBoolean("enableLaunchLog", false); // 应用启动性能监控收集开关
        bundle.putBoolean("enableMemLog", false); // 应用使用内存情况监控开关
        UMCrash.initConfig(bundle);
    }

    /**
     * 判断是否允许获取权限
     */
    private boolean isAllow() {
        // Below Android 6.0, permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phone_permission = AppUtil.checkOp(this, "android:read_phone_state");
            int fine_location_permission = AppUtil.checkOp(this, "android:fine_location");
            int external_storage_permission = AppUtil.checkOp(this, "android:read_external_storage");

            // For example, modes of granted, granted and not granted make isAnyNotGranted return
            // true at the third entry, so isAllow returns false.
            int[] modes = new int[]{phone_permission, fine_location_permission, external_storage_permission};
            return !isAnyNotGranted(modes);
        } else {
            return true;
        }

    }

    /**
     * Returns true as soon as one mode differs from PackageManager.PERMISSION_GRANTED; an empty
     * array gives false.
     */
    public boolean isAnyNotGranted(int[] modes) {
        for (int mode : modes) {
            if (mode != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private void umengEvent() {
        MobclickAgent.onEvent(this, "__register");
    }


    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // Uses the holder set up by initCSJ. The request asks for 1080 by 1920 images, and the
        // final 3000 is the load timeout in milliseconds, after which onTimeout sends the user on.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is attached only if it exists, the container exists and the activity
                // is not finishing; otherwise the user moves on at once.
                if (view != null && mSplashContainer != null && !SplashActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                } else {
                    goToMainActivity();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    // Skipping and the countdown ending both leave the splash; clicks and
                    // impressions need no handling here.
                    @Override
                    public void onAdSkip() {
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });

                // 下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {


                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, 3000);

    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // Picks the login screen when no user id is cached, otherwise the main screen. It then
        // clears the ad view and finishes, so the splash is not left on the back stack.
        Intent intent = new Intent();
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            intent.setClass(this, VideoLoginActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        startActivity(intent);

        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        finish();
    }

    /**
     * Builds the activation request from the identifiers cached by getDeviceInfo plus the channel
     * and version resources, logs the map, and posts it to the toJihuo endpoint at the fixed base
     * URL. Both callbacks are empty, so the response does not affect startup.
     */
    private void toJiHuo() {
        RxManager mRxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("oaid", SharePManager.getUSER_OAID());
        map.put("mac", SharePManager.getUSER_MAC());
        map.put("imei", SharePManager.getUSER_IMEI());
        map.put("imei1", SharePManager.getUSER_IMEI1());
        map.put("device", SharePManager.getUSER_MODEL());
        map.put("androidid", SharePManager.getUSER_ANDROID());
        map.put("device_id", SharePManager.getCachedDeviceID());
        map.put("qudao", getResources().getString(R.string.youmeng_channel));
        map.put("versions", getResources().getString(R.string.update_version));
        LogUtil.log("激活参数" + map.toString());
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.app-server.example/jingdian_my/");
        mRxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().toJihuo(map), new RxObserverListener<String>() {

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onStatus(ErrorBean bean) {
            }
        }));
    }

    /**
     * Consumes back and home presses so the splash cannot be left by key while the startup flow
     * runs; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
