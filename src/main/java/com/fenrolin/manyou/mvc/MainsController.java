/*
 * Builds the four tab fragments and, on construction, asks the server whether an update exists. If
 * one does, it shows a non-cancelable dialog. Tapping the dialog's percentage text requests
 * storage permission when needed, then downloads the package, showing progress in the dialog. When
 * the download finishes, it installs the package only if the signer set matches the installed app.
 * The isDown flag is shared by these steps and lets only one download start at a time. mProgress
 * and mPro are set by the dialog before the download callbacks use them.
 */
package com.fenrolin.manyou.mvc;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.MainActivity;
import com.fenrolin.manyou.adapter.FragmentTabsAdapter;
import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.base.MyFileProvider;
import com.fenrolin.manyou.bean.UpdateBean;
import com.fenrolin.manyou.fragment.MyFragment;
import com.fenrolin.manyou.fragment.OneFragment;
import com.fenrolin.manyou.fragment.ThreeFragment;
import com.fenrolin.manyou.fragment.TwoFragment;
import com.fenrolin.manyou.utils.StringValue;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MainsController {
    private MainsView mMainView;
    private MainActivity mContext;
    /**
     * The index passed to setCurrentItem follows this order: 0 One, 1 Two, 2 My, 3 Three.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Becomes true once update info arrives. It is cleared just before a download starts, so
     * further taps are ignored, and set true again on permission cancel or download failure.
     */
    private boolean isDown;
    /**
     * Assigned only in showUpdateTan; the progress callbacks use them, and a download can only
     * start from that dialog.
     */
    private ProgressBar mProgress;
    private TextView mPro;
    private String updateUrl;
    public MainsController(MainsView mMainView, MainActivity mContext) {
        this.mMainView = mMainView;
        this.mContext = mContext;
        // Default download address from resources, replaced by the server's address on a
        // successful update check.
        updateUrl = StringValue.getVal(mContext,R.string.download_url);
        // Building the controller already creates the fragments and sends the update request.
        initLayout();
    }

    private void initLayout() {
        setLayout();
        setUpdate();
    }

    private void setLayout() {
        OneFragment oneFragment = new OneFragment();
        TwoFragment twoFragment = new TwoFragment();
        MyFragment myFragment = new MyFragment();
        ThreeFragment threeFragment = new ThreeFragment();
        list.add(oneFragment);
        list.add(twoFragment);
        list.add(myFragment);
        list.add(threeFragment);
    }

    private void setUpdate() {
        Map<String, String> versionMap = new HashMap<>();
        versionMap.put("versions", mContext.getString(R.string.update_version));
        getVersionData(versionMap);
    }

    private void getVersionData(Map<String, String> paramMap) {
        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofit = RetrofitManagers.getInstance();
        retrofit.setHEADER_URL("https://api.video-guide.example/jingdian_my/");
        mRxManager.addObserver(retrofit
                .doRequest(retrofit.getRequestService().getUpdateUrl(paramMap)
                        , new RxObserverListener<UpdateBean>() {
                            @Override
                            public void onSuccess(UpdateBean updateBean) {
                                if (updateBean!=null){
                                    updateUrl = updateBean.getDownload_url();
                                    // Download is enabled even when the dialog is not shown
                                    // because the isDismiss check fails.
                                    isDown = true;
                                    if (AppUtil.isDismiss(mContext)) showUpdateTan(updateBean.getMsg());
                                }
                            }

                            @Override
                            public void onStatus(ErrorBean msg) {

                            }
                        }));
    }

    public void setCurrentItem(int i) {
        if (AppUtil.isDismiss(mContext)) {
            // Each call builds a new FragmentTabsAdapter over the same fragment list, starting at
            // tab i.
            new FragmentTabsAdapter(mContext, this.list, R.id.tab_content, mMainView, i)
                    .setOnRgsExtraCheckedChangedListener(new FragmentTabsAdapter.OnRgsExtraCheckedChangedListener() {
                        @Override
                        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                            super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
                        }
                    });
        }
    }
    /**
     * 更新
     */
    private void requestDown() {
        // When permission is needed, the download waits for the callback. onPermit clears isDown
        // before downloading so a repeated grant cannot start a second download.
        if (KbPermissionUtils.needRequestPermission()) {
            KbPermission
                    .with(mContext)
                    .requestCode(100)
                    .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callBack(new KbPermissionListener() {
                        @Override
                        public void onPermit(int requestCode, String... permission) {
                            if (isDown) {
                                isDown = false;
                                downloadFile();
                            }
                        }

                        @Override
                        public void onCancel(int requestCode, String... permission) {
                            // Keeps the gate open so a later tap asks for permission again.
                            isDown = true;
                        }
                    })
                    .send();
        } else {
            if (isDown) {
                isDown = false;
                downloadFile();
            }
        }
    }
   private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_progress_info:
                    // Only the dialog's percentage text is handled, and only while isDown allows a
                    // download.
                    if (isDown) requestDown();
                    break;
            }
        }
    };
    /**
     * Field initializers run before the constructor body; update() looks for the downloaded
     * package at this path.
     */
    private String saveFileName = MyApp.getContext().getExternalFilesDir(null) + "/download/ManUpdate.apk";

    private void downloadFile() {
        new DownloadUtil().downloadFile(updateUrl, new DownloadListener() {
            @Override
            public void onStart() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onProgress(final int currentLength) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentLength is shown as a percent. For example, 73 fills the bar to 73
                        // and shows "73%" in white; 50 or below is shown in red.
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
            public void onFinish(String downloadUrl) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The path passed to onFinish is not used; update() reads saveFileName
                        // instead.
                        update();
                    }
                });

            }

            @Override
            public void onFailure(final String errorInfo) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reopens the gate so the user can tap to try again.
                        isDown = true;
                        Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    /**
     * 安装
     */
    private void update() {
        File file = new File(saveFileName);
        // A missing file ends the install step silently.
        if (!file.exists()){
            return;
        }
        // A package whose signer set differs from the installed app is deleted rather than
        // installed.
        if (!hasSameSigner(file)) {
            file.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            //判读版本是否在7.0以上
            Uri apkUri = MyFileProvider.getUriForFile(mContext, "com.fenrolin.manyou.myfileprovider", new File(MyApp.getContext().getExternalFilesDir(null) + "/download/", "ManUpdate.apk"));
            //在AndroidManifest中的android:authorities值
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(install);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    private boolean hasSameSigner(File apk) {
        PackageManager pm = mContext.getPackageManager();
        // Parses the archive on disk for its package name and signatures; the result is null if it
        // cannot be parsed.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects archives that can't be parsed, that carry no signatures, or whose package name
        // differs from this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info can't be found, the archive is treated as not
            // matching.
            return false;
        }
    }

    /**
     * 提示更新
     */
    private void showUpdateTan(String msg) {
        // The dialog can't be dismissed by back or an outside tap; its progress views are kept in
        // fields for the download callbacks.
        Dialog updateDialog = new Dialog(mContext, R.style.Dialog);
        View updateView = View.inflate(mContext, R.layout.dialog_update_lay, null);
        mProgress = updateView.findViewById(R.id.update_progress);
        mPro = updateView.findViewById(R.id.update_progress_info);
        TextView updateInfo = updateView.findViewById(R.id.update_info);
        updateInfo.setText(msg);
        mPro.setOnClickListener(click);
        updateDialog.setCancelable(false);
        updateDialog.setContentView(updateView);
        updateDialog.show();
    }
}
