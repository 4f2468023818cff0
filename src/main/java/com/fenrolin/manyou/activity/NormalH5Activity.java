/*
 * Shows a web page in a WebView added at runtime to the normal_h5_lay frame. The "type" extra sets
 * the title and the page: "1" loads the user-agreement string resource, and any other value,
 * including none, loads the privacy-policy one. initWebSettings clears the cache and attaches both
 * clients before the first loadUrl. Most client callbacks only call the framework defaults. The
 * view is made visible when a page finishes, and an SSL error cancels the load. onDestroy detaches
 * and destroys the WebView before calling super.
 */
package com.fenrolin.manyou.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.utils.commonutil.AppUtil;

public class NormalH5Activity extends BaseActivity {

    private WebView webView;
    private FrameLayout frame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_h5);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView titleTv = findViewById(R.id.title_tv);

        // Built in code with this activity as its Context, so onDestroy can remove it from the
        // frame and destroy it.
        webView = new WebView(this);
        frame = findViewById(R.id.normal_h5_lay);
        frame.addView(webView);
        // Must run before loadUrl below so the clients and settings apply to the first page.
        initWebSettings();

        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String type = getIntent().getStringExtra("type");
        // The constant comes first in the comparison, so a missing extra (null) falls through to
        // the privacy policy.
        if ("1".equals(type)) {
            titleTv.setText("用户协议");
            webView.loadUrl(getString(R.string.yonghuxieyi));
        } else {
            titleTv.setText("隐私政策");
            webView.loadUrl(getString(R.string.yinsizhengce));

        }
    }


    private void initWebSettings() {

        // Passing true also deletes cached files on disk, so each visit loads the page from the
        // network.
        webView.clearCache(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(mWebChromeClientBase);


        WebSettings webSettings = webView.getSettings();

        // JavaScript and DOM storage are enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);

        webView.requestFocusFromTouch();

        // Lets an https page load http sub-resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }


    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);

        }


        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            super.onPageStarted(view, s, bitmap);


        }

        @Override
        public void onPageFinished(WebView view, String s) {
            super.onPageFinished(view, s);
            // Only GONE is switched to VISIBLE, so a view set to INVISIBLE elsewhere stays hidden.
            if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onLoadResource(WebView view, String s) {
            super.onLoadResource(view, s);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(view, webResourceRequest, webResourceError);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Sets again the mixed-content mode already chosen in initWebSettings; the cancel
            // below is what decides what happens to the page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // 证书校验失败时不继续加载
            sslErrorHandler.cancel();
        }
    };


    //WebChromeClient主要辅助WebView处理Javascript的对话框
    private WebChromeClientBase mWebChromeClientBase = new WebChromeClientBase();

    private class WebChromeClientBase extends WebChromeClient {

        //网站图标
        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        //网站标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }

        /**
         * The default returns false, so pages that ask for a new window do not get one.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            super.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
        }


    }


    //释放webview
    @Override
    protected void onDestroy() {
        // Order matters: the view is detached first, then its clients are removed so no more
        // callbacks reach this finishing activity, then loading is stopped and the content
        // blanked, and destroy comes last, before super.onDestroy.
        if (webView != null) {
            frame.removeView(webView);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.stopLoading();
            //再加载空白html
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史
            webView.clearHistory();

            webView.getSettings().setJavaScriptEnabled(false);
            webView.removeAllViews();
            // 销毁
            webView.destroy();
            // Cleared so the null check skips teardown if this code runs again.
            webView = null;
        }
        super.onDestroy();
    }


}
