/*
 * Records the outcome of a WeChat payment as one of three strings under the key payres. On success
 * it also sends an analytics event. It finishes after every response, whatever its type.
 */
package com.fenrolin.manyou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.bean.WxPayBean;
import com.fenrolin.manyou.utils.CacheShare;
import com.fenrolin.manyou.utils.commonutil.UserInfoSp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付回调：结果存入 CacheShare("payman", "payres")，VipActivity 在 onResume 中读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused instance hands the new callback intent to the SDK as well.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type store nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The values are stored exactly as spelled here, so any reader must use the same
            // strings: 0 stores succesful, -2 stores cancle, and any other code stores fail.
            if (resp.errCode == 0) {
                CacheShare.putValue(this, "payman", "payres", "succesful");
                umengEventFinish();
            } else if (resp.errCode == -2) {
                CacheShare.putValue(this, "payman", "payres", "cancle");
            } else {
                CacheShare.putValue(this, "payman", "payres", "fail");
            }
        }
        finish();
    }

    private void umengEventFinish() {
        // The order details come from a WxPayBean saved through UserInfoSp; when none is saved, no
        // event is sent.
        WxPayBean bean = UserInfoSp.getObject(this, WxPayBean.class);
        if (bean != null) {
            Map<String, String> params = new HashMap<>();
            params.put("userid", bean.getUserid());
            params.put("orderid", bean.getOrderid());
            params.put("item", bean.getItem());
            params.put("amount", bean.getAmount());
            // The four order fields go out as string parameters under the event id
            // __finish_payment.
            MobclickAgent.onEvent(this, "__finish_payment", params);
        }
    }
}
