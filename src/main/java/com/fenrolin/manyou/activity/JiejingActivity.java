/*
 * Street-view screen: it reads longitude and latitude extras and loads them as query parameters
 * into a page in an X5WebView it creates and adds to the layout. For users whose cached VIP value
 * is 0 it adds one to a stored trial counter. The web view is destroyed with the activity.
 */
package com.fenrolin.manyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.base.X5WebView;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;

/**
 * 街景页：extras "jingd" 经度, "weid" 纬度
 */
public class JiejingActivity extends BaseActivity {
    private X5WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiejing);
        AppUtil.setBarTextColor(this, true);

        String jingd = getIntent().getStringExtra("jingd");
        String weid = getIntent().getStringExtra("weid");

        ImageView backIv = findViewById(R.id.back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FrameLayout webLay = findViewById(R.id.jiejing_web_lay);
        wv = new X5WebView(this);
        webLay.addView(wv);
        // The two extras are joined into the query as given, and a missing extra is appended as
        // the text null.
        wv.loadUrl("https://app-server.example/jingdian_my/html/jiejing.html?longitude=" + jingd + "&latitude=" + weid);

        // This runs on each onCreate, so every opening by a user whose VIP value is 0 adds one to
        // the count.
        if (SharePManager.getCachedVip() == 0) {
            SharePManager.setTry_JieJ(SharePManager.getTry_JieJ() + 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (wv != null) {
            wv.destroy();
        }
        super.onDestroy();
    }
}
