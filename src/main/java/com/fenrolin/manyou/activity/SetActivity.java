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
import com.fenrolin.manyou.utils.commonutil.RandomUntil;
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
    private String Update_URL;
    private boolean isDown;
    private ProgressBar mProgress;
    private TextView mPro;
    private String saveFileName = MyApp.getContext().getExternalFilesDir(null) + "/download/ManUpdate.apk";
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
        int yu = RandomUntil.getNum(120, 800);
        String size = String.valueOf(yu);
        tvCache.setText(size + "KB");
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            tvExit.setVisibility(View.GONE);
            zhuxiaoLay.setVisibility(View.GONE);
        } else {
            tvExit.setVisibility(View.VISIBLE);
            zhuxiaoLay.setVisibility(View.VISIBLE);
        }

    }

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

    private void toIntent(Class class_, String type) {

        Intent intent = new Intent(activity, class_);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void setUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("versions", getString(R.string.update_version));
        getVersionData(params);

    }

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
                if (updateRoot != null) {
                    Update_URL = updateRoot.getDownload_url();
                    isDown = true;
                    if (AppUtil.isDismiss(activity)) {
                        showUpdateTan(updateRoot.getMsg());
                    }

                }
            }

        }));
    }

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

    private void requestDown() {
        if (KbPermissionUtils.needRequestPermission()) {
            final KbPermission permission = KbPermission.with(activity).requestCode(100)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            permission.callBack(new KbPermissionListener() {
                @Override
                public void onPermit(int requestCode, String... permission1) {
                    if (isDown) {
                        isDown = false;
                        downloadFile();
                    }
                }

                @Override
                public void onCancel(int requestCode, String... permission1) {

                }
            }).send();
        } else {
            if (isDown) {
                isDown = false;
                downloadFile();
            }
        }

    }

    private void downloadFile() {
        String updateUrl = Update_URL;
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

            @Override
            public void onFinish(String localPath) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });

            }

            @Override
            public void onFailure(final String erroInfo) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isDown = true;

                        Toast.makeText(activity, erroInfo, Toast.LENGTH_SHORT).show();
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

    private void showUpdateTan(String string) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_update_lay, null);
        mProgress = inflate.findViewById(R.id.update_progress);
        mPro = inflate.findViewById(R.id.update_progress_info);
        TextView textView = inflate.findViewById(R.id.update_info);
        textView.setText(string);
        mPro.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(inflate);
        dialog.show();

    }

    private void showZhuxiaoTan() {
        dialogZhu = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_zhuxiao_lay, null);
        TextView suan_text = inflate.findViewById(R.id.queren_zhuxiao);
        TextView zaixiang_text = inflate.findViewById(R.id.zaixiang_zhuxiao);

        suan_text.setOnClickListener(this);
        zaixiang_text.setOnClickListener(this);

        dialogZhu.setCancelable(false);
        dialogZhu.setContentView(inflate);
        dialogZhu.show();
    }

    Dialog dialogs;

    private void showExit() {
        dialogs = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView text1 = inflate.findViewById(R.id.exit_user_app);
        TextView text2 = inflate.findViewById(R.id.know_user_app);
        TextView text3 = inflate.findViewById(R.id.tuichu_view);
        text1.setOnClickListener(click);
        text2.setOnClickListener(click);
        dialogs.setCancelable(false);
        dialogs.setContentView(inflate);
        dialogs.show();
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
                case R.id.exit_user_app:
                    dialogs.dismiss();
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
