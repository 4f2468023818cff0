/*
 * Feedback screen: the back button closes it, and the submit button reads the text, warns with a
 * toast when it is empty, and otherwise posts the cached user id, the text and the update_version
 * string through RetrofitManagers. The result is handled in onStatus. Status "1001" shows a
 * success toast and closes the screen, any other status shows the server's message, and onSuccess
 * does nothing.
 */
package com.fenrolin.manyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        AppUtil.setBarTextColor(this, true);
        contentEt = findViewById(R.id.feed_content_et);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.feed_submit_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.feed_submit_tv:
                // trim() removes leading and trailing whitespace before the emptiness check, so
                // padding around the text is never sent.
                String content = contentEt.getText().toString().trim();
                if (ExampleUtil.isEmpty(content)) {
                    ToastHelper.showCenterToast("请输入反馈内容");
                } else {
                    feedback(content);
                }
                break;
        }
    }

    private void feedback(String content) {
        Map<String, String> map = new HashMap<>();
        // The request body is three string fields: the cached user id, the trimmed text and the
        // version string from resources.
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("content", content);
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base address is set on the instance from getInstance() before getRequestService() is
        // called for the request.
        managers.setHEADER_URL("https://app-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().feedback(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onStatus(ErrorBean error) {
                // Success arrives here rather than in onSuccess. Only "1001" closes the screen, so
                // after any other status the typed text stays for editing.
                if ("1001".equals(error.getStatus())) {
                    ToastHelper.showCenterToast("提交成功");
                    finish();
                } else {
                    ToastHelper.showCenterToast(error.getMessage());
                }
            }
        }));
    }
}
