/*
 * Lets a user request an SMS code and log in with a phone number and that code, then leaves for
 * MainActivity. All clicks go through one onClick switch. The get-code button checks the phone and
 * calls getCode. The login button also needs the isGouXuan agreement toggle on and a non-empty
 * code before it calls toLogin. Both requests build a string map, send it through the
 * RetrofitManagers singleton, and share one waitingDialog, which the callbacks dismiss on the main
 * thread. A login whose bean is non-null saves the returned uuid and exits through toMain, the
 * same path the back button and back key use.
 */
package com.fenrolin.manyou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.AppManager;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.bean.UserBean;
import com.fenrolin.manyou.utils.StrUtil;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.CodeTimerUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.commonutil.UUIDUtils;
import com.fenrolin.manyou.utils.netutil.EncryDataUtils;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.fenrolin.manyou.view.PhoneEditText;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Alias of this, set in onCreate before initView runs; it is the Context for intents and the
     * dialog, and the source of the main Looper in showDialog and dismissDialog.
     */
    private Activity activity;

    private PhoneEditText phoneEt;
    private EditText codeEt;
    private TextView getCodeTv;

    private ImageView ivTongYi;

    private ProgressDialog waitingDialog;

    /**
     * phoneNum and codeNum are re-read from the inputs on each click and read again later inside
     * request callbacks, for example in the toast that names the number the code was sent to.
     */
    private String phoneNum;
    private String codeNum;
    /**
     * Agreement toggle. Login is refused while it is false, and only setImage flips it and swaps
     * the icon to match.
     */
    private boolean isGouXuan = false;

    /**
     * Filled in toLogin just before the login map is built, either from SharePManager or from
     * MyApp.
     */
    private String oaid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppUtil.setBarTextColor(this, true);
        activity = this;

        initView();

    }


    private void initView() {

        ImageView backIv = findViewById(R.id.back_iv);
        phoneEt = findViewById(R.id.shoujihao_et);
        codeEt = findViewById(R.id.yanzhengma_et);
        getCodeTv = findViewById(R.id.huoqu_yanzhengma);
        TextView loginBtnTv = findViewById(R.id.login_btn_tv);
        TextView userAgreementTv = findViewById(R.id.yonghuxieyi_tv);
        TextView privacyPolicyTv = findViewById(R.id.yinsizhengce_tv);
        ivTongYi = findViewById(R.id.gouxuan_iv);

        backIv.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        loginBtnTv.setOnClickListener(this);
        userAgreementTv.setOnClickListener(this);
        privacyPolicyTv.setOnClickListener(this);
        ivTongYi.setOnClickListener(this);


        // Resets the toggle whenever the views are set up, so each new login screen starts with
        // the agreement unticked.
        isGouXuan = false;


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                //返回
                toMain();

                break;

            case R.id.huoqu_yanzhengma:

                // getPhoneText comes from PhoneEditText. The length test below strips spaces
                // first, so eleven digits split by two spaces still count as 11.
                phoneNum = phoneEt.getPhoneText();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastHelper.showCenterToast("请输入手机号");
                    return;
                }

                // Only the length is checked, not which characters are present.
                if (phoneNum.replace(" ", "").length() != 11) {
                    ToastHelper.showCenterToast("请输入正确的手机号");
                    return;
                }

                getCode();
                break;


            case R.id.login_btn_tv:
                //登录

                phoneNum = phoneEt.getPhoneText();

                codeNum = codeEt.getText().toString();

                // The agreement is checked before any field, so with the toggle off no input is
                // validated and only the agreement toast shows.
                if (isGouXuan) {
                    //需要登录


                    if (TextUtils.isEmpty(phoneNum)) {
                        ToastHelper.showCenterToast("请输入手机号");
                        return;
                    }

                    if (phoneNum.replace(" ", "").length() != 11) {
                        ToastHelper.showCenterToast("请输入正确的手机号");
                        return;
                    }


                    // The code is only tested for being empty; its length and format are left to
                    // the server.
                    if (TextUtils.isEmpty(codeNum)) {
                        ToastHelper.showCenterToast("请输入验证码");
                        return;
                    }


                    toLogin();


                } else {

                    ToastHelper.showCenterToast("请先勾选并同意用户协议");
                }

                break;

            case R.id.yonghuxieyi_tv:
                // The "type" extra chooses the page: NormalH5Activity loads the user agreement for
                // "1" and the privacy policy for any other value, here "2".
                toOther("1");
                break;
            case R.id.yinsizhengce_tv:
                toOther("2");

                break;


            case R.id.gouxuan_iv:
                setImage();
                break;

            default:
                break;

        }
    }


    /**
     * Starts MainActivity only when AppManager does not report MainActivity.instance as existing,
     * so no second copy is created. This screen always finishes.
     */
    private void toMain() {
        if (!AppManager.isActivityExist(MainActivity.instance)) {
            startActivity(new Intent(activity, MainActivity.class));
        }
        this.finish();

    }

    /**
     * The back key runs toMain first, so leaving login this way also opens MainActivity when none
     * exists; then the key, like every other key, goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toMain();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void toOther(String type) {

        Intent intent = new Intent(activity, NormalH5Activity.class);
        intent.putExtra("type", type);
        startActivity(intent);

    }


    /**
     * 切换勾选状态
     */
    private void setImage() {


        // The icon follows the new value, so the image and isGouXuan stay in step with each tap.
        isGouXuan = !isGouXuan;

        if (isGouXuan) {
            ivTongYi.setImageResource(R.mipmap.ic_choose_blue);
        } else {
            ivTongYi.setImageResource(R.mipmap.ic_choose_grey);
        }
    }


    /**
     * 获取验证码
     */
    private void getCode() {

        // The dialog is shown before the request and dismissed only in onStatus. onSuccess does
        // nothing, so the toast and the countdown depend on onStatus being called.
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        map.put("versions", getString(R.string.update_version));
        // Time in whole seconds: 1700000000123 ms becomes "1700000000".
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // key is computed last, so it is derived from phone, versions and date_time, the three
        // entries already in the map. The label "send_verification_code" is passed to
        // EncryDataUtils together with the formatted map.
        map.put("key", EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "send_verification_code"));

        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before getRequestService is
        // asked for the endpoint.
        instance.setHEADER_URL("https://server.example/jingdian_my/");
        rxManager.addObserver(instance.doRequest(instance.getRequestService().getCode(map), new RxObserverListener<String>() {

            @Override
            public void onSuccess(String bean) {

            }

            @Override
            public void onStatus(ErrorBean bean) {

                dismissDialog();
                // Only status "1001" starts the countdown. Any other status shows the server
                // message, or a prompt to tap again when that message is empty.
                if ("1001".equals(bean.getStatus())) {

                    ToastHelper.showCenterToast("短信验证码已发送至" + phoneNum);

                    // Counts down 60000 ms in 1000 ms steps, so 60 ticks, shown on the get-code
                    // TextView.
                    CodeTimerUtil codeTimerUtil = new CodeTimerUtil(getCodeTv, 60 * 1000L, 1000L);
                    codeTimerUtil.start();


                } else {
                    if (TextUtils.isEmpty(bean.getMessage())) {
                        ToastHelper.showCenterToast("请再次点击获取");
                    } else {
                        ToastHelper.showCenterToast(bean.getMessage());
                    }
                }


            }
        }));
    }

    private void toLogin() {


        //手机型号
        String phoneModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        // The device identifiers are gathered before the dialog appears. Each one goes through
        // StrUtil.toVoidNull when it is put into the map.
        String mac = UUIDUtils.getMac(this);

        String androidId = UUIDUtils.getAndroidId(this);

        String imei0 = UUIDUtils.getIMEI(activity, 0);//获取首选卡的imei
        String imei1 = UUIDUtils.getIMEI(activity, 1);//获取次选卡的imei


        showDialog();

        // An OAID stored in SharePManager takes priority. If there is none, MyApp.getOaid is used,
        // and a value that ExampleUtil.isEmpty rejects is replaced by an empty string.
        if (ExampleUtil.isEmpty(SharePManager.getUSER_OAID())) {
            oaid = MyApp.getOaid();
            if (ExampleUtil.isEmpty(oaid)) {
                oaid = "";
            }
        } else {
            oaid = SharePManager.getUSER_OAID();
        }


        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        map.put("code", codeNum);
        map.put("versions", getString(R.string.update_version));
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StrUtil.toVoidNull(imei0));
        map.put("imei1", StrUtil.toVoidNull(imei1));
        // device_id repeats the first-slot IMEI already sent as imei.
        map.put("device_id", StrUtil.toVoidNull(imei0));
        map.put("androidid", StrUtil.toVoidNull(androidId));
        map.put("mac", StrUtil.toVoidNull(mac));
        map.put("phone_model", StrUtil.toVoidNull(phoneModel));
        map.put("oaid", oaid);

        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://server.example/jingdian_my/");
        // The outcome is split between callbacks. onSuccess saves the uuid and leaves, while
        // onStatus and onError dismiss the dialog; a null bean keeps the user on this screen.
        rxManager.addObserver(instance.doRequest(instance.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {

            @Override
            public void onSuccess(UserBean bean) {
                if (bean != null) {
                    SharePManager.setCachedUserid(bean.getUuid());
                    toMain();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // super.onError runs first, then the dialog is closed so a failed request does not
                // leave the screen blocked by it.
                dismissDialog();

            }

            @Override
            public void onStatus(ErrorBean bean) {
                dismissDialog();
                // As with getCode, "1001" is the branch that shows the success toast; any other
                // status shows the server message, or an empty toast when it is null.
                if ("1001".equals(bean.getStatus())) {

                    ToastHelper.showCenterToast("登录成功");

                    umengEvent(phoneNum);

                } else {
                    ToastHelper.showCenterToast(bean.getMessage() == null ? "" : bean.getMessage());
                }
            }
        }));
    }


    private void umengEvent(String phone) {

    }


    /**
     * Work is posted to the main Looper, so any thread may call this. The dialog is created once,
     * cannot be cancelled by the user, is reused on later calls, and is not shown again while it
     * is showing or after the activity is destroyed.
     */
    private synchronized void showDialog() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }

                if (null != waitingDialog && !waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.show();
                }
            }
        });
    }


    /**
     * Posted to the same main Looper as showDialog, so it runs after a show posted earlier. It
     * only acts while the dialog is showing and the activity is alive.
     */
    private synchronized void dismissDialog() {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                if (null != waitingDialog && waitingDialog.isShowing() && !activity.isDestroyed()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }


}
