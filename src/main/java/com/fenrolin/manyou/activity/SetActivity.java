/*
 * Settings screen that shows the version label, a cache-size label, agreement and privacy links,
 * and, only for a logged-in user, logout and account-deregistration rows. Taps on page rows and on
 * the deregistration dialog buttons go to onClick, while the logout and update dialog buttons go
 * to the separate click listener. The update path runs setUpdate, getVersionData and
 * showUpdateTan; a tap on the progress text then runs requestDown, downloadFile and update, with
 * isDown and updateUrl shared between those steps. mProgress and mPro only exist after
 * showUpdateTan has inflated the dialog, and the download callbacks rely on that.
 */
package com.fenrolin.manyou.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.base.MyFileProvider;
import com.fenrolin.manyou.bean.UpdateBean;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.RandomUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.download.DownloadListener;
import com.fenrolin.manyou.utils.download.DownloadUtil;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.fenrolin.manyou.utils.permissutil.KbPermission;
import com.fenrolin.manyou.utils.permissutil.KbPermissionListener;
import com.fenrolin.manyou.utils.permissutil.KbPermissionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序的设置页面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvExit;
    private LinearLayout banbenLay, cleanLay, xieyiLay, yinsiLay, zhuxiaoLay;
    private Activity activity;
    private TextView tvBanben, tvCache;
    /**
     * Download address from the last successful version check; downloadFile reads it, so
     * getVersionData must have set it first.
     */
    private String updateUrl;
    /**
     * Gate for starting a download: set true when an update is found or a download fails, and
     * cleared just before downloadFile runs, so repeated taps on the progress text do not start
     * parallel downloads.
     */
    private boolean isDown;
    /**
     * Progress widgets inside the update dialog; they stay null until showUpdateTan assigns them.
     */
    private ProgressBar mProgress;
    private TextView mPro;
    /**
     * Fixed path of the downloaded package under the app's external files directory. update()
     * installs from this path, not from the path the download listener reports, so the two must
     * agree.
     */
    private String saveFileName = MyApp.getContext().getExternalFilesDir(null) + "/download/ManUpdate.apk";
    /**
     * Kept as a field because onClick dismisses it for the cancel button and zhuXiao dismisses it
     * after a successful deregistration.
     */
    private Dialog dialogZhu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        ivBack = findViewById(R.id.back_iv);
        banbenLay = findViewById(R.id.banben_lay);
        tvExit = findViewById(R.id.exit_login);
        tvBanben = findViewById(R.id.banben_tv);
        tvCache = findViewById(R.id.clean_tv);
        xieyiLay = findViewById(R.id.xieyi_lay);
        yinsiLay = findViewById(R.id.yinsi_lay);
        cleanLay = findViewById(R.id.clean_lay);
        zhuxiaoLay=findViewById(R.id.zhuxiao_lay);
        zhuxiaoLay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        cleanLay.setOnClickListener(this);
        banbenLay.setOnClickListener(this);
        xieyiLay.setOnClickListener(this);
        yinsiLay.setOnClickListener(this);
        tvBanben.setText(getResources().getString(R.string.app_version));
        // The label is filled from RandomUtil.getNum(120, 800) with a KB suffix; the clean row
        // only shows a toast and resets this text to 0.0KB.
        tvCache.setText(RandomUtil.getNum(120, 800) + "KB");
        // Without a cached user id, both the logout text and the deregistration row are hidden, so
        // those actions are reachable only when logged in.
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            tvExit.setVisibility(View.GONE);
            zhuxiaoLay.setVisibility(View.GONE);
        } else {
            tvExit.setVisibility(View.VISIBLE);
            zhuxiaoLay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the page rows and both deregistration dialog buttons, which showZhuxiaoTan registers
     * against this activity; the cancel case relies on dialogZhu having been created there first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.clean_lay:
                ToastHelper.showCenterToast("已清理");
                tvCache.setText("0.0KB");
                break;
            case R.id.zhuxiao_lay:
                showZhuxiaoTan();
                break;
            case R.id.exit_login:
                showExit();
                break;
            case R.id.banben_lay:
                setUpdate();
                break;
            // Both legal pages open the same web activity; the type extra, "1" or "2", is the only
            // difference between them.
            case R.id.xieyi_lay:
                toIntent(NormalH5Activity.class, "1");
                break;
            case R.id.yinsi_lay:
                toIntent(NormalH5Activity.class, "2");
                break;
            case R.id.queren_zhuxiao:
                zhuXiao();
                break;
            case R.id.zaixiang_zhuxiao:
                dialogZhu.dismiss();
                break;
        }
    }

    /**
     * Starts the given activity with a single string extra named type.
     */
    private void toIntent(Class clazz, String type) {

        Intent intent = new Intent(activity, clazz);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Puts the app's version string under the versions key and hands the request to
     * getVersionData.
     */
    private void setUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("versions", getString(R.string.update_version));
        getVersionData(params);

    }

    /**
     * Points the shared RetrofitManagers instance at the fixed API base URL before building the
     * request, because the base URL is set on that instance rather than passed with the call. A
     * status of "1002" produces the already-latest toast; any returned body is treated as an
     * available update.
     */
    private void getVersionData(Map<String, String> params) {
        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.app-server.example/jingdian_my/");
        mRxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getUpdateUrl(params), new RxObserverListener<UpdateBean>() {
            @Override
            public void onStatus(ErrorBean bean) {
                if ("1002".equals(bean.getStatus())) {
                    ToastHelper.showCenterToast("已是最新版本");
                }

            }

            @Override
            public void onSuccess(UpdateBean updateRoot) {
                // A non-null result stores the download URL and arms isDown; the dialog is shown
                // only when AppUtil.isDismiss(activity) returns true.
                if (updateRoot != null) {
                    updateUrl = updateRoot.getDownload_url();
                    isDown = true;
                    if (AppUtil.isDismiss(activity)) {
                        showUpdateTan(updateRoot.getMsg());
                    }

                }
            }

        }));
    }

    /**
     * Posts the cached user id and the app version to the deregistration endpoint. The outcome is
     * read entirely in onStatus, since onSuccess is empty.
     */
    private void zhuXiao() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", getString(R.string.update_version));

        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.app-server.example/jingdian_my/");
        mRxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().zhuxiao(params), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean bean) {
                // On this status the cache is cleared and the page closes only when dialogZhu
                // exists, which holds because this call is reached from that dialog's confirm
                // button. Other statuses show the server message, or a fixed failure text when the
                // message is empty.
                if ("1001".equals(bean.getStatus())) {
                    ToastHelper.showCenterToast("注销成功");
                    if (dialogZhu != null) {
                        dialogZhu.dismiss();
                        SharePManager.clearCache();
                        finish();
                    }

                } else {
                    if (ExampleUtil.isEmpty(bean.getMessage())) {
                        ToastHelper.showCenterToast("注销失败");
                    } else {
                        ToastHelper.showCenterToast(bean.getMessage());
                    }

                }
            }

            @Override
            public void onSuccess(String result) {

            }
        }));
    }

    /**
     * Requests storage read and write permission with request code 100 when KbPermissionUtils
     * reports that runtime requests are needed; otherwise it downloads directly. Both paths check
     * and clear isDown before downloadFile, so one arming starts one download. A cancelled request
     * leaves isDown true, so a later tap can ask again.
     */
    private void requestDown() {
        if (KbPermissionUtils.needRequestPermission()) {
            final KbPermission permission = KbPermission.with(activity).requestCode(100)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.callBack(new KbPermissionListener() {
                @Override
                public void onPermit(int requestCode, String... permissions) {
                    if (isDown) {
                        isDown = false;
                        downloadFile();
                    }
                }

                @Override
                public void onCancel(int requestCode, String... permissions) {

                }
            }).send();
        } else {
            if (isDown) {
                isDown = false;
                downloadFile();
            }
        }

    }

    /**
     * Downloads updateUrl. Each callback posts its work to the UI thread because it touches views
     * or starts an activity.
     */
    private void downloadFile() {
        new DownloadUtil().downloadFile(updateUrl, new DownloadListener() {

            @Override
            public void onStart() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            }

            @Override
            public void onProgress(int currentLength) {
                // The value is used as a percent for both the bar and the label. The label turns
                // white above 50 and red at 50 or below: 51 gives white "51%", and 50 gives red
                // "50%".
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mProgress.setProgress(currentLength);
                        if (currentLength > 50) {
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            mPro.setTextColor(Color.parseColor("#f71a1a"));
                        }
                        mPro.setText(currentLength + "%");

                    }
                });
            }

            // localPath is not used; update() looks for the file at saveFileName instead.
            @Override
            public void onFinish(String localPath) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });

            }

            // Re-arms isDown so the user can retry by tapping the progress text again, then shows
            // the error text.
            @Override
            public void onFailure(final String errorInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDown = true;

                        Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void update() {
        final Uri uri;
        File file = new File(saveFileName);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在7.0以上直接这样调用下载好的安装文件即可
            uri = MyFileProvider.getUriForFile(activity, "com.fenrolin.manyou.myfileprovider",
                    new File(MyApp.getContext().getExternalFilesDir(null) + "/download/", "ManUpdate.apk"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        }

    }

    /**
     * Builds the non-cancelable update dialog and stores its progress views in mProgress and mPro
     * for the download callbacks. Tapping the progress text is the only way to start the download.
     */
    private void showUpdateTan(String msg) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View updateView = View.inflate(activity, R.layout.dialog_update_lay, null);
        mProgress = updateView.findViewById(R.id.update_progress);
        mPro = updateView.findViewById(R.id.update_progress_info);
        TextView updateInfo = updateView.findViewById(R.id.update_info);
        updateInfo.setText(msg);
        mPro.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(updateView);
        dialog.show();

    }

    /**
     * Creates a new non-cancelable deregistration dialog on each call and routes its confirm and
     * cancel buttons to onClick.
     */
    private void showZhuxiaoTan() {
        dialogZhu = new Dialog(activity, R.style.Dialog);
        View zhuxiaoView = View.inflate(activity, R.layout.dialog_zhuxiao_lay, null);
        TextView querenTv = zhuxiaoView.findViewById(R.id.queren_zhuxiao);
        TextView zaixiangTv = zhuxiaoView.findViewById(R.id.zaixiang_zhuxiao);

        querenTv.setOnClickListener(this);
        zaixiangTv.setOnClickListener(this);

        dialogZhu.setCancelable(false);
        dialogZhu.setContentView(zhuxiaoView);
        dialogZhu.show();
    }

    Dialog exitDialog;

    /**
     * Non-cancelable logout dialog. Its buttons use the click listener, where confirming clears
     * the cached user data and closes the page.
     */
    private void showExit() {
        exitDialog = new Dialog(activity, R.style.Dialog);
        View exitView = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView exitTv = exitView.findViewById(R.id.exit_user_app);
        TextView knowTv = exitView.findViewById(R.id.know_user_app);
        exitTv.setOnClickListener(click);
        knowTv.setOnClickListener(click);
        exitDialog.setCancelable(false);
        exitDialog.setContentView(exitView);
        exitDialog.show();
    }

    /**
     * Second listener, for the logout and update dialog buttons. The update case proceeds only
     * while isDown is true, so taps during a running download are ignored.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.know_user_app:
                    exitDialog.dismiss();
                    break;
                case R.id.exit_user_app:
                    exitDialog.dismiss();
                    SharePManager.clearCache();
                    finish();
                    break;
                case R.id.update_progress_info:
                    if (isDown) {
                        requestDown();
                    }
                    break;
            }

        }
    };
}
