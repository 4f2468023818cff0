/*
 * Pay builds a PayReq from the app id, merchant id and key cached in SharePManager, together with
 * the given prepay id and nonce. It signs the request and hands it to the WeChat SDK.
 */
package com.fenrolin.manyou.wxpay;

import com.fenrolin.manyou.base.MyApp;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.netutil.EncryDataUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用 VipActivity 缓存的配置（appid、商户号、密钥）签名并调起支付
 */
public class WXPayUtils {

    public void Pay(String prepayId, String nonceStr) {
        String appId = SharePManager.getWX_APP_ID();
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = SharePManager.getWX_SHANGHU_ID();
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        // The timestamp is in whole seconds since the epoch.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // 参数按名称排序后拼接密钥
        String signStr = "appid=" + req.appId
                + "&noncestr=" + req.nonceStr
                + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId
                + "&timestamp=" + req.timeStamp
                + "&key=" + SharePManager.getWX_ZHIFU_KEY();
        // The sign is the MD5 of that string, upper-cased.
        req.sign = EncryDataUtils.md5(signStr).toUpperCase();

        IWXAPI api = WXAPIFactory.createWXAPI(MyApp.getContext(), appId);
        // The app is registered with the SDK before the request is sent.
        api.registerApp(appId);
        api.sendReq(req);
    }
}
