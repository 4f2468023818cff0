package com.fenrolin.manyou.receiver;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.fenrolin.manyou.activity.HomeViewActivity;
import com.fenrolin.manyou.utils.dialogutil.WarnDialogUtil;

/**
 * 网页调用的方法，以 "android" 名称注入
 */
public class MyJsBridge {
    private Activity activity;

    public MyJsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void toHomeView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, HomeViewActivity.class));
            }
        });
    }

    @JavascriptInterface
    public void showWarn() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WarnDialogUtil(activity).showWarn();
            }
        });
    }

    @JavascriptInterface
    public void showEnlarge() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WarnDialogUtil(activity).showWarnEnLarge();
            }
        });
    }
}
