/*
 * Hosts a web view that loads a fixed page from the app's server and passes the user's membership
 * flag to that page. onActivityCreated builds the web view in code, adds it to a frame in the
 * layout, wires the progress and navigation clients and loads the start page through
 * MyJsBridge.loadUrl; every later navigation goes through the same helper. Membership is fetched
 * from the server each time load progress reaches 100 and each time the fragment becomes visible
 * again; the reply is cached in SharePManager and sent to a Handler, which calls the page's
 * getUserInfo JavaScript function. The web view is destroyed together with the fragment's view.
 */
package com.fenrolin.manyou.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.X5WebView;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.receiver.MyJsBridge;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class OneFragment extends Fragment{
    private FrameLayout mLay;
    private Activity activity;
    private X5WebView wv;
    private ProgressBar progressBar;
    /**
     * Created at field initialisation so it exists before onActivityCreated wires it to the web
     * view.
     */
    private WebChromeClientBase mWebChromeClientBase = new WebChromeClientBase();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_one, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // With no host activity nothing is built and wv stays null, which onDestroyView checks
        // for.
        if(activity!=null){
            wv = new X5WebView(activity);
            progressBar = activity.findViewById(R.id.webmiddle_progressbar);
            mLay = activity.findViewById(R.id.middle_webwv_lay);
            // The web view is created in code and added to the layout's frame instead of being
            // declared in the layout.
            mLay.addView(wv);
            wv.clearHistory();
            wv.setLayerType(View.LAYER_TYPE_HARDWARE,null);
            wv.setWebChromeClient(mWebChromeClientBase);
            wv.setWebViewClient(webViewClient);
            // The start page is loaded through the bridge helper, the same path used for every
            // later navigation.
            MyJsBridge.loadUrl(wv, activity, "https://app-server.example/jingdian_my/html/earth3.html");
        }
    }

    /**
     * Shows the bar while loading and hides it at 100; each time progress reports 100 a new
     * membership request is sent, so the page receives the flag after it loads.
     */
    private class WebChromeClientBase extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                getIsVip();
            }
        }
    }

    /**
     * 创建监听对象
     */
    WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true stops the web view from loading the URL on its own; the helper loads
            // it instead, keeping every navigation on one path.
            MyJsBridge.loadUrl(webView, activity, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            super.onLoadResource(webView, s);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // The load is cancelled on any certificate error, so such pages are not shown.
            sslErrorHandler.cancel();
        }
    };

    @Override
    public void onDestroyView() {
        if (wv != null) {
            // wv is null when no activity was present in onActivityCreated.
            wv.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onHiddenChanged is not called on resume, so the membership refresh is triggered by hand
        // when the fragment is visible.
        if(isVisible()){
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            getIsVip();
        }
    }

    /**
     * 用于更新会员信息
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 101:
                    int isVip = (int) msg.obj;
                    wv.loadUrl("javascript:getUserInfo('"+isVip+"')");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取会员信息
     */
    private void getIsVip(){
        // Sends the cached user id and the channel and version strings from resources.
        Map<String,String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", this.getString(R.string.youmeng_channel));
        params.put("versions", this.getString(R.string.update_version));
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers= RetrofitManagers.getInstance();
        // The base address is set on the instance returned by getInstance before the request
        // service is obtained.
        retrofitManagers.setHEADER_URL("https://app-server.example/jingdian_my/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(params), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean bean) {
                // A null reply is ignored; the page is not called and the cache is left unchanged.
                if (bean == null) {
                    return;
                }
                SharePManager.setCachedVip(bean.getIs_member());
                SharePManager.setCACHED_VIP_END(bean.getTime_to());
                SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                // The page call goes through mHandler rather than being made here; handleMessage
                // casts obj back to int, so the member flag placed here must be an integer.
                Message message = new Message();
                message.what=101;
                message.obj=bean.getIs_member();
                mHandler.sendMessage(message);
            }

            @Override
            public void onStatus(ErrorBean bean) {
            }
        }));
    }
}
