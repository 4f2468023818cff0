/*
 * Runs the membership purchase screen: it shows the cached login and VIP state, a grid of plans
 * loaded from the pay server with tip lines for the selected plan, and two payment routes. On
 * create it wires the click handlers, paints cached VIP info, then sends three independent
 * requests (payment-method visibility, plan list, VIP status) whose callbacks update the views.
 * Buying needs a logged-in user and a selected plan. Route 0 fetches a WeChat config, then a
 * prepay order, then calls WXPayUtils; any other route requests an order string and runs the
 * Alipay PayTask on a worker thread, posting the parsed status to mHandler. Shared state is
 * chooseBean, payMethod and orderNum, plus the cached user and VIP values in SharePManager, which
 * getIsVip refreshes before repainting through setVipInfo.
 */
package com.fenrolin.manyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.adapter.PayGuiGeAdapter;
import com.fenrolin.manyou.adapter.TiXingAdapter;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.bean.PayBean;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.bean.WxPayBean;
import com.fenrolin.manyou.utils.CacheShare;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.commonutil.UserInfoSp;
import com.fenrolin.manyou.utils.imageutil.ImageUtil;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;
import com.fenrolin.manyou.view.MyGridView;
import com.fenrolin.manyou.view.MyListView;
import com.fenrolin.manyou.wxpay.PrepayIdInfo;
import com.fenrolin.manyou.wxpay.WXPayUtils;
import com.fenrolin.manyou.wxpay.WeiXinConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private ImageView left_back;
    private TextView tv_select_buy, tvDesc, tv_vip_date;
    private TextView tv_nick_name;
    private ImageView ivHead;
    private TextView tv_yonghuxieyi, tv_yinsizhengce;
    private MyListView listView;
    private MyGridView myView;
    private LinearLayout hintLay,payLay;
    /**
     * Plan the buy button charges for. It stays null until the plan list loads with at least one
     * entry; setData sets it to the first plan, and later grid taps replace it.
     */
    private PayBean chooseBean;
    private RelativeLayout wechatPay, aliPay;
    /**
     * Starts at 0, so the WeChat route is used unless the user taps the Alipay row. Only
     * setSelectImage writes this field.
     */
    private int payMethod;//0微信，1阿里
    private ImageView ivWechat, ivAliPay;
    /**
     * Order number of the latest order: the prepay response's order number, or the whole Alipay
     * order string. Analytics events read it, so it stays empty until the first order returns.
     */
    private String orderNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        activity = this;
        AppUtil.setBarTextColor(this, true);

        myView = findViewById(R.id.pay_guige_list);
        RelativeLayout top_lay = findViewById(R.id.vip_top_lay);
        tv_yonghuxieyi = findViewById(R.id.tv_yonghuxieyi);
        tv_yinsizhengce = findViewById(R.id.tv_yinsizhengce);
        tv_select_buy = findViewById(R.id.tv_select_buy);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        hintLay = findViewById(R.id.hinde_lay);
        ivHead = findViewById(R.id.iv_user_photo);
        tv_vip_date = findViewById(R.id.vip_todate_tv);
        left_back = findViewById(R.id.left_back);
        listView = findViewById(R.id.tixing_list);
        tvDesc = findViewById(R.id.tv_vip_info);
        payLay=findViewById(R.id.pay_method_lay);
        wechatPay = findViewById(R.id.weixin_lay);
        aliPay = findViewById(R.id.zfb_lay);
        ivWechat = findViewById(R.id.wechat_select);
        ivAliPay = findViewById(R.id.ali_select);

        // For these four channel values the hint area is hidden. Every other channel keeps it as
        // the layout defines it.
        if ("tt1_01".equals(getString(R.string.youmeng_channel)) || "ks_01".equals(getString(R.string.youmeng_channel))
                || "service".equals(getString(R.string.youmeng_channel))
                || "huawei".equals(getString(R.string.youmeng_channel))) {
            hintLay.setVisibility(View.GONE);
        }

        left_back.setOnClickListener(this);
        top_lay.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        tv_yonghuxieyi.setOnClickListener(this);
        tv_yinsizhengce.setOnClickListener(this);
        tv_select_buy.setOnClickListener(this);
        // setVipInfo paints cached values at once. getIsVip later repaints them with server data.
        // The plan list and the payment-method layout fill in whenever their responses arrive, in
        // any order.
        setVipInfo();
        getPayMethod();
        getPayGuiGe();
        getIsVip();
    }

    /**
     * Updates the field and both check icons together so the icons always match the route that
     * will be used. Any pos other than 0 or 1 changes nothing.
     */
    private void setSelectImage(int pos) {
        if (pos == 0) {
            payMethod = 0;
            ivWechat.setImageResource(R.mipmap.ic_pay_select);
            ivAliPay.setImageResource(R.mipmap.ic_pay_normal);
        } else if (pos == 1) {
            payMethod = 1;
            ivWechat.setImageResource(R.mipmap.ic_pay_normal);
            ivAliPay.setImageResource(R.mipmap.ic_pay_select);
        }
    }

    /**
     * Reads only SharePManager caches and makes no network call, so it is cheap to call again
     * after each VIP refresh. An empty cached user id counts as logged out.
     */
    private void setVipInfo() {
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            tv_nick_name.setText("暂未登录");
            tvDesc.setText("立即登录");
            tv_vip_date.setText("登录享受更多服务");
            tvDesc.setTextColor(getResources().getColor(R.color.vip_yuan_text2));
            tvDesc.setBackgroundResource(R.mipmap.ic_vip_btn);
            ImageUtil.loadImg(activity, R.mipmap.ic_head_vip, ivHead);
        } else {
            tv_nick_name.setText(SharePManager.getCachedUsername());
            // With no cached avatar the image view keeps whatever it already showed.
            if (!ExampleUtil.isEmpty(SharePManager.getCachedUserHead())) {
                ImageUtil.loadRoundImg(activity, SharePManager.getCachedUserHead(), ivHead);
            }
            if (SharePManager.getCachedVip() == 1) {
                tvDesc.setText("VIP用户");
                tvDesc.setTextColor(getResources().getColor(R.color.vip_yuan_text2));
                tvDesc.setBackgroundResource(R.mipmap.ic_vip_btn);
                // Member type 1 shows the lifetime label. Any other type shows the cached end time
                // followed by the expiry suffix, even if that value is empty.
                if (SharePManager.getCACHED_VIP_TYPE() == 1) {
                    tv_vip_date.setText("终身会员");
                } else {
                    tv_vip_date.setText(SharePManager.getCACHED_VIP_END() + "到期");
                }
            } else {
                tvDesc.setBackgroundResource(R.mipmap.ic_unvip_btn);
                tvDesc.setText("普通用户");
                tvDesc.setTextColor(getResources().getColor(R.color.vip_yue_text));
                tv_vip_date.setText("您还未开通会员服务");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.weixin_lay:
                setSelectImage(0);
                break;
            case R.id.zfb_lay:
                setSelectImage(1);
                break;
            case R.id.vip_top_lay:
                // When logged in, a tap on the header does nothing.
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent();
                }
                break;
            case R.id.tv_yonghuxieyi:
                toIntent("1");
                break;
            case R.id.tv_yinsizhengce:
                toIntent("2");
                break;
            case R.id.tv_select_buy:
                //立即开通
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    toIntent();
                } else {
                    // chooseBean is still null if the plan request has not returned, failed, or
                    // returned an empty list, so the buy button only shows a toast then.
                    if (chooseBean != null) {
                        // Sent before any order is created, so the orderid field carries the
                        // previous order's number, or an empty string on the first purchase on
                        // this screen.
                        umengSubmit();
                        // payMethod 0 takes the two-step WeChat chain (getWxConfig then toPayPre).
                        // Every other value creates an Alipay order for the selected plan name.
                        if (payMethod == 0) {
                            getWxConfig();
                        } else {
                            buy_member_ai(chooseBean.getGuige_name());
                        }
                    } else {
                        ToastHelper.showCenterToast("请选择服务类型");
                    }
                }
                break;
        }
    }

    /**
     * Opens NormalH5Activity with a type extra: "1" for the tv_yonghuxieyi view and "2" for
     * tv_yinsizhengce.
     */
    private void toIntent(String type) {
        Intent intent = new Intent(getApplicationContext(), NormalH5Activity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Sends the user to login. onResume then refreshes VIP state once a user id is cached.
     */
    private void toIntent() {
        startActivity(new Intent(activity, VideoLoginActivity.class));
    }


    /**
     * First step of the WeChat route: fetches the app id, merchant id and key, caches them in
     * SharePManager, then starts the prepay request with the returned config id.
     */
    private void getWxConfig() {
        String id_user = SharePManager.getCachedUserid();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", id_user);
        params.put("versions", activity.getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The RetrofitManagers instance is shared, so each request here sets the same base URL
        // again before building its call.
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getWxConfig(params), new RxObserverListener<WeiXinConfig>() {
            @Override
            public void onSuccess(WeiXinConfig bean) {
                if (bean != null) {
                    SharePManager.setWX_APP_ID(bean.getAppid());
                    SharePManager.setWX_SHANGHU_ID(bean.getMchid());
                    SharePManager.setWX_ZHIFU_KEY(bean.getKey());
                    // toPayPre runs only after the config values are cached, so the order request
                    // and the pay call follow them.
                    toPayPre(bean.getId_sys_wx_config());
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
                // On status 1002 the whole config request is sent again. Every other error status
                // is ignored silently.
                if ("1002".equals(error.getStatus())) {
                    getWxConfig();
                }
            }
        }));
    }

    /**
     * Second step of the WeChat route: creates a server order for chooseBean using the config id,
     * the channel and the device. It reads chooseBean again here, so a plan tapped while the
     * config request is in flight is the one ordered.
     */
    private void toPayPre(String idConfig) {
        String id_user = SharePManager.getCachedUserid();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", id_user);
        params.put("guige_name", chooseBean.getGuige_name());
        params.put("id_sys_wx_config", idConfig);
        params.put("qudao", activity.getString(R.string.youmeng_channel));
        params.put("device", "android");
        params.put("versions", activity.getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().toPrePay(params), new RxObserverListener<PrepayIdInfo>() {
            @Override
            public void onSuccess(PrepayIdInfo info) {
                if (info != null) {
                    // The order number is saved before the pay call so later analytics and the
                    // stored WxPayBean refer to this order.
                    orderNum = info.getOrderNo();
                    WxPayBean wxPayBean = new WxPayBean();
                    wxPayBean.setUserid(SharePManager.getCachedUserid());
                    wxPayBean.setOrderid(orderNum);
                    wxPayBean.setItem(chooseBean.getGuige_name());
                    wxPayBean.setAmount(chooseBean.getZhekou_money());
                    // Stores the order details (user, order id, plan name, discounted amount)
                    // through UserInfoSp before WXPayUtils is called with the order number and
                    // nonce string.
                    UserInfoSp.putObject(activity, wxPayBean);
                    WXPayUtils wxPayUtils = new WXPayUtils();
                    wxPayUtils.Pay(info.getOrderNo(), info.getNonce_str());
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored payment result, defaulting to "error". Only "succesful", "fail" and
        // "cancle" (spelled as stored) trigger a toast. Each resets the value to "error" so the
        // same toast is not shown on the next resume.
        String payRes = CacheShare.getValue(activity, "payman", "payres", "error");
        if ("succesful".equals(payRes)) {
            ToastHelper.showCenterToast("支付成功");
            CacheShare.putValue(activity, "payman", "payres", "error");
        } else if ("fail".equals(payRes)) {
            ToastHelper.showCenterToast("支付失败");
            CacheShare.putValue(activity, "payman", "payres", "error");
        } else if ("cancle".equals(payRes)) {
            ToastHelper.showCenterToast("取消支付");
            CacheShare.putValue(activity, "payman", "payres", "error");
        }
        // onResume also follows onCreate, so on first display a logged-in user's VIP status is
        // requested twice.
        if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }

    }


    /**
     * Analytics event for a finished payment. The plan fields are added only when a plan is
     * selected, but userid and orderid are always sent.
     */
    private void umengEventFinish() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", SharePManager.getCachedUserid());
        params.put("orderid", orderNum);
        if (chooseBean != null) {
            params.put("item", chooseBean.getGuige_name());
            params.put("amount", chooseBean.getZhekou_money());
        }
        MobclickAgent.onEvent(activity, "__finish_payment", params);
    }

    /**
     * Analytics event for a submitted payment. It dereferences chooseBean, so it is only called
     * after the null check in onClick.
     */
    private void umengSubmit() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", SharePManager.getCachedUserid());
        params.put("orderid", orderNum);
        params.put("item", chooseBean.getGuige_name());
        params.put("amount", chooseBean.getZhekou_money());
        MobclickAgent.onEvent(activity, "__submit_payment", params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the stored result so a stale outcome is not shown by the next instance of this
        // screen.
        CacheShare.putValue(activity, "payman", "payres", "error");
    }

    /**
     * 支付规格获取
     */
    private void getPayGuiGe() {
        Map<String, String> params = new HashMap<>();
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getPayGuiGe(params), new RxObserverListener<List<PayBean>>() {
            @Override
            public void onSuccess(List<PayBean> beanList) {
                if (beanList != null && !beanList.isEmpty()) {
                    // The grid uses one column per plan up to three: for example, 2 plans give 2
                    // columns and 5 plans give 3 columns that wrap to two rows.
                    myView.setNumColumns(Math.min(beanList.size(), 3));
                    setData(beanList);
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }

    /**
     * Builds the grid adapter and preselects index 0, so chooseBean, the price on the buy button
     * and the tip list all start on the first plan.
     */
    private void setData(final List<PayBean> beanList) {
        final PayGuiGeAdapter adapter = new PayGuiGeAdapter(activity, beanList);
        adapter.setSelect(0);
        myView.setAdapter(adapter);
        chooseBean = beanList.get(0);
        tv_select_buy.setText("立即开通(￥" + chooseBean.getZhekou_money() + ")");
        setWarnData(beanList.get(0).getTishiList());
        // Each tap moves the adapter highlight, chooseBean, the button price and the tips
        // together, so the charged plan always matches the one highlighted.
        myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
                chooseBean = beanList.get(position);
                tv_select_buy.setText("立即开通(￥" + beanList.get(position).getZhekou_money() + ")");
                setWarnData(beanList.get(position).getTishiList());
            }
        });
    }

    private void setWarnData(List<String> titList) {
        // A null or empty tip list leaves the previous adapter in place, so the last plan's tips
        // stay visible.
        if (titList != null && !titList.isEmpty()) {
            TiXingAdapter adapter = new TiXingAdapter(activity, titList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 获取是否是vip
     */
    private void getIsVip() {
        Map<String, String> params = new HashMap<>();
        // From onCreate this runs even when logged out, sending whatever the cache holds as the
        // user id.
        String id_user = SharePManager.getCachedUserid();
        params.put("id_user", id_user);
        params.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(params.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isVip(params), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null) {
                    // All three VIP values are cached before setVipInfo repaints from them. A null
                    // body leaves both the cache and the screen unchanged.
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                    setVipInfo();
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }


    /**
     * 提交订单并调起支付宝支付
     */
    private void buy_member_ai(String type) {
        Map<String, String> map = new HashMap<>();
        String id_user = SharePManager.getCachedUserid();
        map.put("id_user", id_user);
        map.put("guige_name", type);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().buy_member_ai(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(final String content) {
                // The response body is the Alipay order string. It is stored as orderNum and
                // passed to PayTask unchanged; an empty body does nothing.
                if (!ExampleUtil.isEmpty(content)) {
                    orderNum = content;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // pay() blocks until the payment flow returns, so this runs on a new
                            // thread and hands its result to mHandler on the main thread.
                            String result = alipay.pay(content, true);
                            if (!ExampleUtil.isEmpty(result)) {
                                // Keeps only the status segment. For example,
                                // "resultStatus={9000};memo={};result={...}" becomes "9000". If no
                                // segment names resultStatus, the raw result string is sent on and
                                // ends in the failure toast.
                                String[] split = result.split(";");
                                if (split != null && split.length > 0) {
                                    for (int i = 0; i < split.length; i++) {
                                        String value = split[i];
                                        boolean b = value.indexOf("resultStatus") != -1;
                                        if (b) {
                                            String res = value.replace("resultStatus={", "");
                                            res = res.replace("}", "");
                                            result = res;
                                            break;
                                        }
                                    }
                                }

                            } else {
                                // An empty result is sent on as "500", which mHandler treats as a
                                // failure.
                                result = "500";
                            }
                            Message msg = new Message();
                            // This what value is the only one mHandler handles as an Alipay
                            // result; any other message shows the failure toast.
                            msg.what = 0x0000bf;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 启动支付
                    new Thread(payRunnable).start();
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }

    /**
     * Runs on the main thread and turns the status code into a toast. Only "9000" also logs the
     * finish event and refreshes VIP status. "8000" and "6001" get their own messages, and every
     * other code counts as a failure.
     */
    @SuppressLint("HandlerLeak")//处理支付宝支付结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0x0000bf:
                    String result = (String) msg.obj;
                    LogUtil.log("支付回调信息" + result);
                    if (TextUtils.equals(result, "9000")) {
                        ToastHelper.showCenterToast("支付成功");
                        umengEventFinish();
                        getIsVip();
                    } else if (TextUtils.equals(result, "8000")) {
                        ToastHelper.showCenterToast("支付结果确认中");
                    } else if (TextUtils.equals(result, "6001")) {
                        ToastHelper.showCenterToast("取消支付");
                    } else {
                        ToastHelper.showCenterToast("支付失败");
                    }
                    break;
                default:
                    ToastHelper.showCenterToast("支付失败");
                    break;
            }
        }
    };

    /**
     * 支付方式选择区域：0隐藏，其他显示
     */
    private void getPayMethod() {
        Map<String, String> map = new HashMap<>();
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://pay-server.example/jingdian_my/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getPayMethod(map), new RxObserverListener<Integer>() {
            @Override
            public void onSuccess(Integer payMethod) {
                // This parameter shadows the payMethod field. The server value only shows or hides
                // the payment-method row and never changes which route the buy button takes.
                if(payMethod==0){
                   payLay.setVisibility(View.GONE);
                }else{
                    payLay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }


}
