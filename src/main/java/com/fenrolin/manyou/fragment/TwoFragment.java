/*
 * Loads a list of videos from the server into a ListView and decides, on each tap, whether the
 * user may play the video. On onActivityCreated, initView runs and calls getVideoData. A
 * successful response is stored in cityData, and setCityData then builds the adapter and the click
 * listener. The tap rules read cached login, VIP and trial values from SharePManager. When the
 * fragment is shown again, onResume or onHiddenChanged refreshes the VIP state and can reload the
 * list; nothing refreshes until the first list has loaded.
 */
package com.fenrolin.manyou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrolin.manyou.R;
import com.fenrolin.manyou.activity.VideoLoginActivity;
import com.fenrolin.manyou.activity.VideoPlayActivity;
import com.fenrolin.manyou.activity.VipActivity;
import com.fenrolin.manyou.adapter.VideoDataAdapter;
import com.fenrolin.manyou.bean.VideoListBean;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.LogUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoFragment extends Fragment {

    private ListView myView;
    /**
     * Latest list from the server; item clicks index into it by position, so it must stay the list
     * the current adapter was built from.
     */
    private List<VideoListBean> cityData;
    /**
     * Stays null until the first successful load; onHiddenChanged uses that null to skip
     * refreshing before then.
     */
    VideoDataAdapter adapter;
    private Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_two, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here because initView, both requests and the click handler all reach the host
        // through this field.
        activity = getActivity();
        initView();
    }


    private void initView() {
        // Resolved through the host activity's view tree, so the lookup only works once
        // onActivityCreated has run.
        myView = activity.findViewById(R.id.jing_listview);
        getVideoData();
    }

    private void getVideoData() {
        Map<String, String> paramMap = new HashMap<>();
        // Both request values come from string resources, so they track the build's version and
        // channel strings.
        paramMap.put("versions", activity.getResources().getString(R.string.update_version));
        paramMap.put("qudao", activity.getResources().getString(R.string.youmeng_channel));

        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofit = RetrofitManagers.getInstance();
        // Sets the base address on the shared RetrofitManagers instance right before the request
        // is built from it.
        retrofit.setHEADER_URL("https://api.video-guide.example/jingdian_my/");
        mRxManager.addObserver(retrofit
                .doRequest(retrofit.getRequestService().getListVideo(paramMap)
                        , new RxObserverListener<List<VideoListBean>>() {
                            @Override
                            public void onSuccess(List<VideoListBean> videoListBeans) {
                                // A null result is ignored, and onStatus does nothing, so on
                                // failure the list keeps whatever it showed before.
                                if (videoListBeans!=null){
                                    cityData = videoListBeans;
                                    setCityData();
                                }
                            }

                            @Override
                            public void onStatus(ErrorBean msg) {

                            }
                        }));
    }


    private void setCityData() {
        // A fresh adapter replaces the old one on every successful load, rather than updating it
        // in place.
        adapter = new VideoDataAdapter(activity, cityData);
        myView.setAdapter(adapter);
        myView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap resets this flag to 0; onHiddenChanged reloads the list only while it
                // is 1.
                SharePManager.setCome_Click(0);
                // No cached user id: show a toast and open the login screen, passing empty extras.
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                    ToastHelper.showCenter(activity, "登录之后可以查看");
                    toIntent(VideoLoginActivity.class,"","");
                } else {
                    // A cached VIP value of 0 means non-member; getIsVip writes this cache.
                    if (SharePManager.getCachedVip() == 0) {
                        // Trial check: counts 0 and 1 still play, 2 or more sends the user to the
                        // VIP screen. The counter is read here but not changed.
                        if (SharePManager.getTry_Video() < 2) {
                            toIntent(VideoPlayActivity.class,cityData.get(position).getUrl_video(),cityData.get(position).getJingdian_name());
                        } else {
                            ToastHelper.showCenter(activity, "试用次数已用完，开通会员后可查看");
                            toIntent(VipActivity.class,"","");
                        }
                    } else {
                        toIntent(VideoPlayActivity.class,cityData.get(position).getUrl_video(),cityData.get(position).getJingdian_name());
                    }
                }
            }
        });
    }

    /**
     * Always sends both extras under "videourl" and "name"; the login and VIP targets get empty
     * strings.
     */
    private void toIntent(Class clazz,String videoUrl,String name){
        Intent intent = new Intent(activity,clazz);
        intent.putExtra("videourl",videoUrl);
        intent.putExtra("name",name);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs the same refresh as showing the tab, but only when the fragment is visible on
        // resume.
        if (isVisible()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && adapter != null) {
            if (SharePManager.getCome_Click()==1){
                getVideoData();
            }
            // Membership is re-checked on every show once the list exists, whether or not the list
            // was reloaded.
            getIsVip();
        }
    }

    private void getIsVip() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id_user", SharePManager.getCachedUserid());
        paramMap.put("qudao", getString(R.string.youmeng_channel));
        paramMap.put("versions", getString(R.string.update_version));
        LogUtil.log(paramMap.toString());
        RxManager mRxManager = new RxManager();
        RetrofitManagers retrofit = RetrofitManagers.getInstance();
        retrofit.setHEADER_URL("https://api.video-guide.example/jingdian_my/");
        mRxManager.addObserver(retrofit
                .doRequest(retrofit.getRequestService().isVip(paramMap)
                        , new RxObserverListener<VipBean>() {
                            @Override
                            public void onSuccess(VipBean vipBean) {
                                if (vipBean!=null){
                                    // Stores membership, end time and type; the next tap in
                                    // setCityData reads the updated membership value.
                                    SharePManager.setCachedVip(vipBean.getIs_member());
                                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                                }
                            }

                            @Override
                            public void onStatus(ErrorBean msg) {

                            }
                        }));
    }

}
