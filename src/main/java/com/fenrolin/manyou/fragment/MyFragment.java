/*
 * Shows the account tab: the cached user name, avatar and membership state read from
 * SharePManager, a banner ad, and rows that open other screens. initView looks up the views
 * through the host activity and attaches this fragment as the click listener; onClick then routes
 * each row to an activity, and most rows send a user with no cached user id to the login screen
 * first. Whenever the fragment becomes visible again (onResume while visible, or
 * onHiddenChanged(false)), it redraws from the cache and, for a logged-in user, asks the server
 * for membership status, writes the reply back to the cache and redraws the VIP views. The banner
 * is reloaded on those occasions only if its block was closed.
 */
package com.fenrolin.manyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.FeedActivity;
import com.fenrolin.manyou.activity.ServiceUserActivity;
import com.fenrolin.manyou.activity.SetActivity;
import com.fenrolin.manyou.activity.VideoLoginActivity;
import com.fenrolin.manyou.activity.VipActivity;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.utils.ad.TTAdManagerHolder;
import com.fenrolin.manyou.utils.ad.TTBannerAdUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.dialogutil.ShareUtils;
import com.fenrolin.manyou.utils.imageutil.ImageUtil;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

public class MyFragment extends Fragment implements View.OnClickListener{
    private Activity activity;
    /**
     * Outer block of the ad; the close button hides it, and onHiddenChanged uses its GONE state to
     * decide whether to load a new banner.
     */
    private RelativeLayout parentLay;
    private TextView tvAccount,tvVipDate;
    private LinearLayout dYueLay,shareLay,kefuLay,setLay,fanKuiLay;
    private ImageView ivVip,ivVipSer,ivHead;
    private View closeView;
    private FrameLayout mViewGroup;
    /**
     * Replaced with a new instance on every loadBannerAd call.
     */
    private TTAdNative mTTAdNative;

    /**
     * 加载banner广告
     */
    private void loadBannerAd() {
        // A new ad object and loader are built on each call, so reloading after a close starts
        // from scratch; mViewGroup and parentLay must already be set by initView.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTBannerAdUtil ttBannerAdUtil = new TTBannerAdUtil(activity,mViewGroup,parentLay,mTTAdNative);
        ttBannerAdUtil.loadExpressAd(getString(R.string.csj_banner_id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.afragment_my, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity rather than this fragment's view, so lookups work
        // only once the fragment's layout is in the activity's hierarchy, and each id must be
        // unique in that hierarchy or the first match is returned.
        activity = getActivity();
        initView();

        // Runs after initView because the ad loader needs mViewGroup and parentLay.
        loadBannerAd();
    }

    private void initView(){
        parentLay = activity.findViewById(R.id.csj_lay);
        mViewGroup = activity.findViewById(R.id.bannerContainer);
        closeView = activity.findViewById(R.id.close_lay);
        RelativeLayout topLay = activity.findViewById(R.id.top_lay);
        dYueLay = activity.findViewById(R.id.dingyue_my_lay);
        shareLay = activity.findViewById(R.id.share_my_lay);
        kefuLay = activity.findViewById(R.id.kefu_my_lay);
        setLay = activity.findViewById(R.id.shezhi_my_lay);
        tvAccount = activity.findViewById(R.id.tv_account);
        ivVip = activity.findViewById(R.id.iv_vip_biao);
        ivHead = activity.findViewById(R.id.iv_head);
        ivVipSer = activity.findViewById(R.id.vip_service_iv);
        tvVipDate = activity.findViewById(R.id.user_vip_date);
        fanKuiLay = activity.findViewById(R.id.fankui_lay);

        // An empty cached user id means logged out; the date text set here is overwritten by
        // setVipInfo just below, which runs in both branches.
        if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
            tvAccount.setText("点击登录");
            tvVipDate.setText("未充值会员");
        }else {
            setPhoneText();
        }

        setVipInfo();

        closeView.setOnClickListener(this);
        topLay.setOnClickListener(this);
        ivVipSer.setOnClickListener(this);
        dYueLay.setOnClickListener(this);
        shareLay.setOnClickListener(this);
        kefuLay.setOnClickListener(this);
        setLay.setOnClickListener(this);
        fanKuiLay.setOnClickListener(this);
    }

    /**
     * Draws membership only from the cache; called once from initView and again after each server
     * reply. A cached VIP flag of 1 marks a member: member type 1 shows the lifetime label, any
     * other type shows the cached end value followed by the expiry suffix. Any flag other than 1,
     * including 0, draws the non-member icons and text. The avatar is loaded only when a cached
     * head URL exists; otherwise ivHead keeps its current image.
     */
    private void setVipInfo(){
        if(SharePManager.getCachedVip()==1){
            ivVip.setImageResource(R.mipmap.ic_vipbiao_select);
            ivVipSer.setImageResource(R.mipmap.ic_vip_myxu);
            if(SharePManager.getCACHED_VIP_TYPE()==1){
                tvVipDate.setText("终身会员");
            }else {
                tvVipDate.setText(SharePManager.getCACHED_VIP_END() + "到期");
            }
        }else {
            ivVip.setImageResource(R.mipmap.ic_vipbiao_normal);
            ivVipSer.setImageResource(R.mipmap.ic_vip_my);
            tvVipDate.setText("未充值会员");
        }
        if(!ExampleUtil.isEmpty(SharePManager.getCachedUserHead())){
            ImageUtil.loadRoundImg(activity,SharePManager.getCachedUserHead(),ivHead);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Hiding the ad block here makes the next onHiddenChanged(false) load a fresh banner.
            case R.id.close_lay:
                parentLay.setVisibility(View.GONE);
                break;
            // The header opens login only when logged out; for a logged-in user the tap does
            // nothing.
            case R.id.top_lay:
                if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(VideoLoginActivity.class);
                }
                break;
            case R.id.dingyue_my_lay:
                if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(VideoLoginActivity.class);
                }else {
                    toIntent(VipActivity.class);
                }
                break;
            case R.id.vip_service_iv:
                if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(VideoLoginActivity.class);
                }else {
                    toIntent(VipActivity.class);
                }
                break;
            case R.id.share_my_lay:
                // Opens the share popup with a fixed title and subtitle.
                ShareUtils share = new ShareUtils(activity);
                share.showPopupWindow(activity,
                        "漫游3D街景-足不出户看家乡 看世界",
                        "720°全景展示，仿真人导游讲解");
                break;
            case R.id.kefu_my_lay:
                if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(VideoLoginActivity.class);
                }else {
                    toIntent(ServiceUserActivity.class);
                }
                break;
            // Settings open without a login check, unlike the other rows.
            case R.id.shezhi_my_lay:
                toIntent(SetActivity.class);
                break;
            case R.id.fankui_lay:
                if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(VideoLoginActivity.class);
                }else {
                    toIntent(FeedActivity.class);
                }
                break;
        }
    }

    /**
     * Starts the given activity with a plain intent; no extras are passed.
     */
    private void toIntent(Class clazz){
        Intent intent = new Intent(activity,clazz);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isVisible()){
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(tvAccount!=null){
                if(ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    // A logged-out user gets every view reset to defaults, including the default
                    // avatar; the account label differs from the one initView shows.
                    tvAccount.setText("游客登录");
                    ivVip.setImageResource(R.mipmap.ic_vipbiao_normal);
                    ivVipSer.setImageResource(R.mipmap.ic_vip_my);
                    tvVipDate.setText("未充值会员");
                    ImageUtil.loadImg(activity,R.mipmap.ic_default_avatar,ivHead);
                }else {
                    // getIsVip is asynchronous: the name and avatar are drawn at once from the
                    // cache, and the VIP views are redrawn only when the reply arrives.
                    getIsVip();
                    setPhoneText();
                }

                // An open banner is kept; a new one is loaded only after the user has closed the
                // block.
                if(parentLay.getVisibility()==View.GONE){
                    loadBannerAd();
                }
            }
        }
    }

    /**
     * 显示缓存的账号名称和头像
     */
    private void setPhoneText(){
        // With no cached head URL the default avatar is loaded, so an image from an earlier
        // account is not left in place.
        tvAccount.setText(SharePManager.getCachedUsername());
        if(!ExampleUtil.isEmpty(SharePManager.getCachedUserHead())){
            ImageUtil.loadRoundImg(activity,SharePManager.getCachedUserHead(),ivHead);
        }else {
            ImageUtil.loadImg(activity,R.mipmap.ic_default_avatar,ivHead);
        }
    }

    /**
     * 获取会员信息
     */
    private void getIsVip(){
        // Sends the cached user id and the channel and version strings from resources; with no
        // cached user id the request still goes out, although onHiddenChanged calls this only when
        // an id exists.
        Map<String,String> params = new HashMap<>();
        params.put("id_user",SharePManager.getCachedUserid());
        params.put("qudao", this.getString(R.string.youmeng_channel));
        params.put("versions", this.getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers= RetrofitManagers.getInstance();
        // The base address is set on the instance returned by getInstance before the request
        // service is obtained, so the request goes to this server.
        retrofitManagers.setHEADER_URL("https://app-server.example/jingdian_my/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(params), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean bean) {
                // A null reply is ignored and leaves both cache and views unchanged.
                if (bean == null) {
                    return;
                }
                // Cache is written before setVipInfo because setVipInfo reads only from the cache.
                SharePManager.setCachedVip(bean.getIs_member());
                SharePManager.setCACHED_VIP_END(bean.getTime_to());
                SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                setVipInfo();
            }

            @Override
            public void onStatus(ErrorBean bean) {

            }
        }));
    }

}
