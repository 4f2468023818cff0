/*
 * Gates the app's first launch: the user must accept the user agreement and privacy policy, and
 * three runtime permissions are checked or requested before SplashActivity takes over and this
 * screen finishes. Acceptance is saved through SharePManager, so later launches skip the agreement
 * dialog and go straight to the permission check. Once permissions are granted, or the user leaves
 * the refusal dialog, getDeviceInfo stores device identifiers in SharePManager. toJiHuo then reads
 * those values back and sends them to an activation endpoint. toSplash is the point where this
 * screen finishes itself.
 */
package com.fenrolin.manyou.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.base.ScreenTools;
import com.fenrolin.manyou.utils.ad.TTAdManagerHolder;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.StringUtil;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.commonutil.UUIDUtils;
import com.fenrolin.manyou.utils.dialogutil.WarnDialogUtil;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.fenrolin.manyou.utils.permissutil.KbPermission;
import com.fenrolin.manyou.utils.permissutil.KbPermissionListener;
import com.fenrolin.manyou.utils.permissutil.KbPermissionUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class QuanXianActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;

    private TextView yisiTv;
    private boolean isAgree;
    /**
     * Created once by showXieYi and kept for the activity's life; onClick dismisses it after the
     * user agrees.
     */
    private Dialog xieYiDialog;
    private Dialog buTongYiDialog;
    /**
     * deviceid and imei0 are both read from slot 0, so they hold the same value; imei1 comes from
     * slot 1.
     */
    private String deviceid, imei0, imei1;
    String mac;
    String oaid;
    String androidId;
    String model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quanxian);
        activity = this;
        if (ScreenTools.hasNavBar(this)) {
            ScreenTools.hideUIMenu(this);
        }
        // The saved agreement flag decides the start. On first launch the agreement is shown.
        // Later, if all three operations are already allowed, identifiers are collected and the
        // splash opens at once; otherwise the permission request runs.
        if (!SharePManager.getIS_READ_XIEYI()) {
            showXieYi();
        } else {
            if (isAllow()) {
                getDeviceInfo(true);
                toSplash();
            } else {
                initquanxian();
            }
        }
    }

    private void showXieYi() {
        // The null check keeps a second call from stacking another agreement dialog.
        if (xieYiDialog != null) {
            return;
        }
        xieYiDialog = new Dialog(activity, R.style.MyDialog_progress);
        View dialogview = View.inflate(activity, R.layout.dialog_xieyi_lay, null);
        TextView butongyi = dialogview.findViewById(R.id.no_tv);
        TextView tongyi = dialogview.findViewById(R.id.yes_tv);
        TextView yonghu = dialogview.findViewById(R.id.yonghu_check_tv);
        String value = "您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
        // Offset 4 is the first 《 in the text: indices 0 to 3 are 您可阅读, so 《用户协议》 fills 4 to 9 and
        // 《隐私政策》 fills 11 to 16.
        int startIndex = 4;
        callService(value, yonghu, startIndex);
        butongyi.setOnClickListener(this);
        tongyi.setOnClickListener(this);
        // Not cancelable, so Back or an outside tap cannot close it; only the two buttons move the
        // flow on.
        xieYiDialog.setCancelable(false);
        xieYiDialog.setContentView(dialogview);
        // The dialog is shown only when AppUtil.isDismiss returns true for this activity.
        if (AppUtil.isDismiss(activity)) {
            xieYiDialog.show();
        }
    }

    /**
     * Shown over the agreement dialog, which stays open. haode_tv closes only this prompt and
     * leaves the user back at the agreement. Each tap builds a new Dialog, and buTongYiDialog holds
     * only the latest one.
     */
    private void showButongyi() {
        buTongYiDialog = new Dialog(activity, R.style.MyDialog_progress);
        View dialogview = View.inflate(activity, R.layout.dialog_tishi_lay, null);
        TextView haode = dialogview.findViewById(R.id.haode_tv);
        haode.setOnClickListener(this);
        buTongYiDialog.setCancelable(false);
        buTongYiDialog.setContentView(dialogview);
        if (AppUtil.isDismiss(activity)) {
            buTongYiDialog.show();
        }
    }

    private void getDeviceInfo(boolean quanxian) {
        // A stored OAID wins. Otherwise the value from MyApp.getOaid is used, and an empty result
        // becomes "", so oaid is not left empty-checked as null.
        if (ExampleUtil.isEmpty(SharePManager.getUSER_OAID())) {
            oaid = MyApp.getOaid();
            if (ExampleUtil.isEmpty(oaid)) {
                oaid = "";
            }
        } else {
            oaid = SharePManager.getUSER_OAID();
        }

        // Identifiers are read and stored only when quanxian is true; every shown caller passes
        // true.
        if (quanxian) {
            initCSJ();
            model = StringUtil.toVoidNull(UUIDUtils.getDeviceBrand()) + StringUtil.toVoidNull(UUIDUtils.getSystemModel());
            mac = UUIDUtils.getMac(activity);
            androidId = UUIDUtils.getAndroidId(activity);
            SharePManager.setUSER_ANDROID(androidId);
            SharePManager.setUSER_MODEL(model);
            SharePManager.setUSER_OAID(oaid);
            SharePManager.setUSER_MAC(mac);

            deviceid = UUIDUtils.getIMEI(activity, 0);
            imei0 = UUIDUtils.getIMEI(activity, 0);
            imei1 = UUIDUtils.getIMEI(activity, 1);
            SharePManager.setCachedDeviceID(deviceid);
            SharePManager.setUSER_IMEI(imei0);
            SharePManager.setUSER_IMEI1(imei1);
        }
        // Runs in both cases and sends whatever SharePManager holds at that moment.
        toJiHuo();
    }

    private void initCSJ() {
        TTAdManagerHolder.init(MyApp.getContext());
    }

    //激活
    private void toJiHuo() {
        // All values come from SharePManager rather than fields, so the request carries what
        // getDeviceInfo just stored, plus the channel and version strings from resources.
        RxManager rxManager = new RxManager();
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
        // The base URL is set on the shared RetrofitManagers instance before the request service
        // is fetched from it.
        retrofitManagers.setHEADER_URL("https://api.service.example/jingdian_my/");
        Observable<String> observable = retrofitManagers.getRequestService().toJihuo(map);
        // Both handlers are empty, so the reply never affects navigation; callers go on to
        // toSplash as soon as this method returns.
        RxObserverListener<String> observerListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }


        };

        rxManager.addObserver(retrofitManagers.doRequest(observable, observerListener));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_tv:
                showButongyi();
                break;
            case R.id.yes_tv:
                // The flag is saved before branching, so the next launch skips the agreement even
                // if the permission flow is never completed.
                SharePManager.setIS_READ_XIEYI(true);
                if (isAllow()) {
                    getDeviceInfo(true);
                    toSplash();
                } else {
                    initquanxian();
                }
                // Dismissed after the branch; on the toSplash path the activity is already
                // finishing by this point.
                xieYiDialog.dismiss();
                break;
            case R.id.haode_tv:
                // Closes only the refusal prompt; the agreement dialog under it stays up.
                buTongYiDialog.dismiss();
                break;
        }
    }

    private boolean isAllow() {
        // Below API 23, permissions are granted at install time, so the check returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // AppUtil.checkOp is given app-op names, and each result is then compared against
            // PackageManager.PERMISSION_GRANTED.
            int phone = AppUtil.checkOp(activity, "android:read_phone_state");
            int weizhi = AppUtil.checkOp(activity, "android:fine_location");
            int cunchu = AppUtil.checkOp(activity, "android:read_external_storage");
            int[] modes = new int[]{phone, weizhi, cunchu};
            // isAnyNotGranted treats any mode other than PERMISSION_GRANTED as refused, so all
            // three must be granted.
            return !isAnyNotGranted(modes);
        } else {
            return true;
        }
    }

    /**
     * A narrower check used by the refusal dialog's exit path: only the phone-state operation
     * decides whether identifiers are collected there.
     */
    private boolean isAllowReadPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int phone = AppUtil.checkOp(activity, "android:read_phone_state");
            int[] modes = new int[]{phone};
            return !isAnyNotGranted(modes);
        } else {
            return true;
        }
    }

    private void toSplash() {
        // The flag is stored before X5 setup starts and SplashActivity opens.
        SharePManager.setCache_QuanXian(1);
        initX5();
        Intent intent = new Intent(activity, SplashActivity.class);
        startActivity(intent);
        // finish removes this screen, so Back from the splash does not return here.
        finish();
    }

    //用户协议与隐私政策链接
    private void callService(String text, TextView tvYonghu, int startIndex) {
        // Both spans open NormalH5Activity and differ only in the type extra: "1" for the
        // agreement and "2" for the privacy policy.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        ClickableSpan spanYonghu = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, NormalH5Activity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // updateDrawState runs on each draw of the span and overrides the default link
                // colour with R.color.blue plus an underline.
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan spanYinsi = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, NormalH5Activity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        };

        // Each title is taken to be six characters including its 《》 marks, with one character (和)
        // between the two. With startIndex 4 the spans are 4 to 10 and 11 to 17, end exclusive;
        // editing the text means editing these offsets.
        spannableBuilder.setSpan(spanYonghu, startIndex, startIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(spanYinsi, startIndex + 7, startIndex + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap background. LinkMovementMethod is what lets the
        // ClickableSpans receive taps at all.
        tvYonghu.setHighlightColor(Color.TRANSPARENT);
        tvYonghu.setText(spannableBuilder);
        tvYonghu.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //申请权限
    private void initquanxian() {
        if (KbPermissionUtils.needRequestPermission()) {
            // Request code 100. Both callbacks are empty; the outcome is handled in
            // onRequestPermissionsResult, which passes the results on to KbPermission.
            KbPermission.with(QuanXianActivity.this).requestCode(100).permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE).callBack(new KbPermissionListener() {

                @Override
                public void onCancel(int requestCode, String... permission) {
                }

                @Override
                public void onPermit(int requestCode, String... permissions) {

                }

            }).send();
        } else {
            // When no runtime request is needed, only isAgree is set and no navigation happens
            // here.
            isAgree = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded first so KbPermission sees the result. requestCode is not checked, so every
        // permission result on this activity takes the same branch.
        KbPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which the platform delivers when a request is interrupted,
        // contains no PERMISSION_DENIED and so takes the success path.
        if (isAnyDenied(grantResults)) {
            isAgree = false;
            showJuJue();
        } else {
            isAgree = true;
            getDeviceInfo(true);
            toSplash();
        }
    }

    /**
     * Offers two ways out: onInit asks for the permissions again, and onExit continues into the
     * app without them.
     */
    private void showJuJue() {
        WarnDialogUtil warnDialogUtil = new WarnDialogUtil(activity);
        warnDialogUtil.showWarnqx();
        warnDialogUtil.setCallListener(new WarnDialogUtil.CallListener() {
            @Override
            public void onExit() {
                ToastHelper.showCenterToast("拒绝必要权限将无法使用软件功能");
                // Identifiers and activation happen only if phone state may be read; toSplash runs
                // either way.
                if (isAllowReadPhone()) {
                    getDeviceInfo(true);
                }
                toSplash();
            }

            @Override
            public void onInit() {
                initquanxian();
            }
        });
    }

    private void initX5() {
        // Both callbacks are empty, and X5 setup is only started here; SplashActivity opens
        // without waiting for it.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);
    }

    /**
     * Returns true at the first value that is not PERMISSION_GRANTED (0), so any non-zero app-op
     * mode counts as refused. An empty array returns false.
     */
    public boolean isAnyNotGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrower than isAnyNotGranted: only PERMISSION_DENIED counts, so any other value passes. An
     * empty array returns false.
     */
    public boolean isAnyDenied(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }


}
