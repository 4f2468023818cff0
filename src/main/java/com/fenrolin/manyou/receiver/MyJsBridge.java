/*
 * Object exposed to web pages under the name "android", offering three calls that open
 * HomeViewActivity or one of two WarnDialogUtil dialogs. Each call posts its work to the
 * activity's UI thread. loadUrl decides on each load whether the page gets the object.
 */
package com.fenrolin.manyou.receiver;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.fenrolin.manyou.activity.HomeViewActivity;
import com.fenrolin.manyou.utils.dialogutil.WarnDialogUtil;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页调用的方法，以 "android" 名称注入
 */
public class MyJsBridge {
    /** 应用自己的网页 */
    private static final String OWN_PAGES = "https://app-server.example/";
    private Activity activity;

    public MyJsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 加载 url：只有应用自己的页面拿到 "android"，其他站点的页面加载前先把它取下
     */
    public static void loadUrl(WebView webView, Activity activity, String url) {
        // This is a plain prefix test on the text: a url beginning with OWN_PAGES gets a new
        // bridge, and any other url has the name removed before loading.
        if (url.startsWith(OWN_PAGES)) {
            webView.addJavascriptInterface(new MyJsBridge(activity), "android");
        } else {
            webView.removeJavascriptInterface("android");
        }
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void toHomeView() {
        // Calls from the page do not arrive on the UI thread, so starting the activity is posted
        // there.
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
