/*
 * Tests the VIP purchase screen. A guest is sent to login. For a user, the plan grid and the
 * benefit list follow the selected plan, and the pay-method toggle works. WeChat Pay sends a
 * signed PayReq, and its three result codes each produce a single toast. An Alipay purchase fails,
 * and the VIP label changes only after the server marks the user. The vip controller is shared by
 * every helper, so open must run before any of them.
 */
package com.fenrolin.manyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.manyou.AppTest;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.bean.WxPayBean;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.UserInfoSp;
import com.fenrolin.manyou.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class VipActivityTest extends AppTest {
    /**
     * Holds the controller from the last open. Helpers read the activity from it, and resume
     * drives its lifecycle.
     */
    private ActivityController<VipActivity> vip;

    /**
     * When plans is true, waits until the plan grid has an adapter, because the plans arrive in
     * the background.
     */
    private VipActivity open(boolean plans) {
        vip = Robolectric.buildActivity(VipActivity.class).setup();
        if (plans) {
            waitFor(() -> grid().getAdapter() != null);
        }
        return vip.get();
    }

    private GridView grid() {
        return vip.get().findViewById(R.id.pay_guige_list);
    }

    private String text(int id) {
        return ((TextView) vip.get().findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view with a null convertView. That gives a view bound to the
     * adapter's current state at that position, not necessarily the one on screen.
     */
    private View item(int list, int position) {
        AdapterView<?> view = vip.get().findViewById(list);
        return view.getAdapter().getView(position, null, view);
    }

    /**
     * The background must be a ColorDrawable, or the cast throws. Selected and unselected plans
     * differ only in this color.
     */
    private int itemColor(int position) {
        return ((ColorDrawable) item(R.id.pay_guige_list, position).findViewById(R.id.guige_item_lay).getBackground()).getColor();
    }

    private int picture(int id) {
        return shadowOf(((ImageView) vip.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A pause followed by a resume is what makes the screen fetch the user and VIP state again.
     */
    private void resume() {
        vip.pause().resume();
    }

    @Test
    public void loggedOutTheScreenAsksToLogIn() {
        // With pay method 0, the pay-method row is GONE.
        server.setPayMethod(0);
        VipActivity activity = open(true);
        waitFor(() -> activity.findViewById(R.id.pay_method_lay).getVisibility() == View.GONE);
        assertEquals("暂未登录", text(R.id.tv_nick_name));
        assertEquals("立即登录", text(R.id.tv_vip_info));
        click(activity, R.id.tv_select_buy);
        assertEquals(VideoLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void plansFillTheGridAndTheSelectionMoves() {
        login();
        VipActivity activity = open(true);
        assertEquals("13800138000", text(R.id.tv_nick_name));
        assertEquals("普通用户", text(R.id.tv_vip_info));
        assertEquals(3, grid().getNumColumns());
        // The first plan is selected by default, so the buy button shows its price of 18.00, and
        // item 0 has the selected color.
        assertEquals("立即开通(￥18.00)", text(R.id.tv_select_buy));
        assertEquals(activity.getColor(R.color.guige_select), itemColor(0));
        // The first plan lists two benefits. Selecting the second plan makes index 2 readable, so
        // that plan lists at least three.
        assertEquals(2, ((AdapterView<?>) activity.findViewById(R.id.tixing_list)).getCount());
        assertEquals("30天内畅看全部街景", ((TextView) item(R.id.tixing_list, 0).findViewById(R.id.tixing_item_tv)).getText().toString());

        // The item is clicked at position 1 with id 1. This moves the selection color and updates
        // the button to that plan's price of 58.00.
        grid().performItemClick(item(R.id.pay_guige_list, 1), 1, 1);
        assertEquals("立即开通(￥58.00)", text(R.id.tv_select_buy));
        assertEquals(activity.getColor(R.color.guige_normal), itemColor(0));
        assertEquals(activity.getColor(R.color.guige_select), itemColor(1));
        assertEquals("新功能优先体验", ((TextView) item(R.id.tixing_list, 2).findViewById(R.id.tixing_item_tv)).getText().toString());

        // Pending requests must finish before the pay-method row can be seen.
        waitForAnswers();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_method_lay).getVisibility());
        click(activity, R.id.zfb_lay);
        assertEquals(R.mipmap.ic_pay_select, picture(R.id.ali_select));
        assertEquals(R.mipmap.ic_pay_normal, picture(R.id.wechat_select));
        click(activity, R.id.weixin_lay);
        assertEquals(R.mipmap.ic_pay_select, picture(R.id.wechat_select));
        assertEquals(R.mipmap.ic_pay_normal, picture(R.id.ali_select));
    }

    @Test
    public void weChatPaySendsASignedRequestAndToastsTheAnswer() throws Exception {
        String uuid = login();
        // Registers a package named com.tencent.mm. Its signature is read by reflection from the
        // SDK's WX_APP_SIGNATURE field, and its meta-data names a pay entry class. With this, the
        // SDK's client check passes and the SDK starts that class.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);

        VipActivity activity = open(true);
        click(activity, R.id.tv_select_buy);
        // A one-element array lets the waitFor lambda store the intent it found.
        Intent[] toWeChat = new Intent[1];
        waitFor(() -> (toWeChat[0] = nextStarted()) != null);
        assertEquals("com.tencent.mm.PayEntry", toWeChat[0].getComponent().getClassName());
        PayReq req = new PayReq();
        // fromBundle rebuilds the request from the intent extras, so every field is checked as it
        // was actually sent.
        req.fromBundle(toWeChat[0].getExtras());
        // The order saved through UserInfoSp holds the user, the plan, the amount, and an order id
        // that the request uses as its prepayId.
        WxPayBean order = UserInfoSp.getObject(app, WxPayBean.class);
        assertEquals(uuid, order.getUserid());
        assertEquals("月度会员", order.getItem());
        assertEquals("18.00", order.getAmount());
        assertEquals(order.getOrderid(), req.prepayId);
        assertEquals("00000000000000000000000000000000", SharePManager.getWX_ZHIFU_KEY());
        assertEquals("wx0000000000000000", req.appId);
        assertEquals("1600000000", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The timestamp is in whole seconds and must be within 60 seconds of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(req.timeStamp)) < 60);
        // The signed string has the keys in alphabetical order (appid, noncestr, package,
        // partnerid, prepayid, timestamp), joined by &, with the stored key appended last. Its MD5
        // must match req.sign as 32 uppercase hex digits. %032X pads with zeros when the digest
        // starts with 0.
        String signed = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=00000000000000000000000000000000";
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(signed.getBytes(StandardCharsets.UTF_8)))), req.sign);

        String[] toasts = {"支付成功", "取消支付", "支付失败"};
        // Each result code is paired by index with the toast it must produce: OK, user cancel and
        // general error.
        int[] codes = {PayResp.ErrCode.ERR_OK, PayResp.ErrCode.ERR_USER_CANCEL, PayResp.ErrCode.ERR_COMM};
        for (int i = 0; i < codes.length; i++) {
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            resp.prepayId = req.prepayId;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.targetClassName = WXPayEntryActivity.class.getName();
            args.bundle = bundle;
            args.content = "weixin://sendresp?appid=wx0000000000000000";
            MMessageActV2.send(app, args);
            // The entry activity must finish at once after it takes in the response.
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup().get().isFinishing());
            int shown = ShadowToast.shownToastCount();
            // The first resume shows the toast for this result. The second resume must add no
            // further toast, so each result is reported once.
            resume();
            assertEquals(toasts[i], toast());
            resume();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
        }
        waitForAnswers();
        // Paying with WeChat does not change the label by itself. It only changes after the server
        // reports VIP.
        assertEquals("普通用户", text(R.id.tv_vip_info));
    }

    @Test
    public void alipayFailsHereUntilTheStandInMarksTheUserVip() {
        String uuid = login();
        VipActivity activity = open(true);
        click(activity, R.id.zfb_lay);
        click(activity, R.id.tv_select_buy);
        waitFor(() -> "支付失败".equals(toast()));
        // The purchase fails here after the server has received buy_member_ai, and the label stays
        // unchanged.
        assertTrue(server.calls().contains("buy_member_ai"));
        assertEquals("普通用户", text(R.id.tv_vip_info));

        waitForAnswers();
        server.setVip(uuid, 2, "2030-12-31");
        resume();
        // Type 2 with an end date shows that date in vip_todate_tv and a VIP label.
        waitFor(() -> "2030-12-31到期".equals(text(R.id.vip_todate_tv)));
        assertEquals("VIP用户", text(R.id.tv_vip_info));
        waitForAnswers();
        server.setVip(uuid, 1, null);
        resume();
        // Type 1 with a null end date shows a separate label with no date.
        waitFor(() -> "终身会员".equals(text(R.id.vip_todate_tv)));
    }
}
