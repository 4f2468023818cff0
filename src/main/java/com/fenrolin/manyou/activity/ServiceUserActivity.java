/*
 * Shows customer-service contact rows for a phone line, a messaging number and an official
 * account, and loads their details from the server when the screen opens. The fetched KeFuBean is
 * kept in kefubean and decides both which rows are visible and what the click handlers can do.
 * Until that reply arrives, the phone row does nothing. The other two rows skip the clipboard copy
 * but still try to launch their apps.
 */
package com.fenrolin.manyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.bean.KeFuBean;
import com.fenrolin.manyou.utils.CommonUtil;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.StringUtil;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

public class ServiceUserActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout mBackLay;
    private LinearLayout qqKeFu, phoneKeFu, gongzhongFu;
    /**
     * Null until getKeFu succeeds, and every read of it is guarded by a null check.
     */
    private KeFuBean kefubean;
    private TextView tvZhong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_user);
        activity = this;
        AppUtil.setBarTextColor(this, true);
        initView();
        // Requested after initView because the reply handler changes the visibility and text of
        // those views.
        getKeFu();
    }

    private void initView() {
        mBackLay = findViewById(R.id.back_lay);
        qqKeFu = findViewById(R.id.qq_kefu_lay);
        phoneKeFu = findViewById(R.id.dianhua_kefu_lay);
        gongzhongFu = findViewById(R.id.gongzhonghao_kefu_lay);
        tvZhong = findViewById(R.id.gongz_tv);

        phoneKeFu.setOnClickListener(this);
        gongzhongFu.setOnClickListener(this);
        mBackLay.setOnClickListener(this);
        qqKeFu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.dianhua_kefu_lay:
                toPhone();
                break;
            case R.id.gongzhonghao_kefu_lay:
                if (kefubean != null) {
                    // The toast is shown before the copy, and both run only once the bean has
                    // loaded; the app launch below runs either way.
                    ToastHelper.showCenterToast("公众号复制成功");
                    StringUtil.copyStr(activity, kefubean.getGongzhonghao());
                }
                toWx();
                break;
            case R.id.qq_kefu_lay:
                if (kefubean != null) {
                    ToastHelper.showCenterToast("QQ号复制成功");
                    StringUtil.copyStr(activity, kefubean.getQq());
                }
                toQQ();
                break;
        }
    }

    private void toWx() {
        // Starts the launcher intent of the com.tencent.mm package. getLaunchIntentForPackage can
        // return null, and any exception from the start is caught and ignored, so a failed launch
        // shows nothing to the user.
        if (CommonUtil.isPkgInstalled(activity, "com.tencent.mm")) {
            try {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
            } catch (Throwable e) {
                // 打开微信失败
            }
        } else {
            ToastHelper.showCenterToast("请先安装微信");
        }
    }

    private void toQQ() {
        // Same flow as toWx, for the com.tencent.mobileqq package.
        if (CommonUtil.isPkgInstalled(activity, "com.tencent.mobileqq")) {
            try {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
            } catch (Throwable e) {
                // 打开qq失败
            }
        } else {
            ToastHelper.showCenterToast("请先安装QQ");
        }
    }

    private void toPhone() {
        if (kefubean != null) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. Hyphens are stripped first: 400-123-4567 becomes tel:4001234567. getPhone
            // must not return null.
            Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + kefubean.getPhone().replace("-", "")));
            activity.startActivity(intentPhone);
        }
    }

    private void getKeFu() {
        Map<String, String> map = new HashMap<>();
        // phone is always sent empty; the user is identified by the cached user id.
        map.put("phone", "");
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.service.example/jingdian_my/");
        Observable<KeFuBean> observable = retrofitManagers.getRequestService().getKeFu(map);
        RxObserverListener<KeFuBean> observerListener = new RxObserverListener<KeFuBean>() {
            @Override
            public void onSuccess(KeFuBean bean) {
                kefubean = bean;
                if (kefubean != null) {
                    // Each flag hides its row when it is 0 and shows the row for any other value;
                    // the official-account label is filled only when that row is shown.
                    if (kefubean.getIs_show_gzh() == 0) {
                        gongzhongFu.setVisibility(View.GONE);
                    } else {
                        gongzhongFu.setVisibility(View.VISIBLE);
                        tvZhong.setText("搜索“" + kefubean.getGongzhonghao() + "”微信公众号");
                    }
                    if (kefubean.getIs_show_qq() == 0) {
                        qqKeFu.setVisibility(View.GONE);
                    } else {
                        qqKeFu.setVisibility(View.VISIBLE);
                    }
                    if (kefubean.getIs_show_phone() == 0) {
                        phoneKeFu.setVisibility(View.GONE);
                    } else {
                        phoneKeFu.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Status 1002 hides only the phone row. The other rows keep their layout
                // visibility, and kefubean stays null.
                if ("1002".equals(errorBean.getStatus())) {
                    phoneKeFu.setVisibility(View.GONE);
                }
            }


        };

        rxManager.addObserver(retrofitManagers.doRequest(observable, observerListener));
    }
}
