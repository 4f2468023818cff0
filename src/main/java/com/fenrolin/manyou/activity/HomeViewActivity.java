/*
 * Shows a two-column grid of street-scene entries that the backend sends one page at a time, with
 * pull-to-refresh, endless scrolling and a keyword place search whose results appear in an overlay
 * list. Tapping an entry in either list opens JiejingActivity with that place's longitude and
 * latitude, but only for logged-in users who are VIP members or have used fewer than three trials.
 * The grid adapter and the page counter share dataList and current, and the search adapter shares
 * resultData. The grid adapter, its load-more wrapper and the scroll listeners are built only when
 * the first page returns data, so every callback checks loadMoreWrapper for null.
 */
package com.fenrolin.manyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bumptech.glide.Glide;
import com.fenrolin.manyou.R;
import com.fenrolin.manyou.adapter.HomeViewAdapter;
import com.fenrolin.manyou.adapter.SearchJieAdapter;
import com.fenrolin.manyou.base.BaseActivity;
import com.fenrolin.manyou.bean.JiejingBean;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.listener.EndlessRecyclerOnScrollListener;
import com.fenrolin.manyou.listener.LoadMoreWrapper;
import com.fenrolin.manyou.utils.commonutil.AppUtil;
import com.fenrolin.manyou.utils.commonutil.ExampleUtil;
import com.fenrolin.manyou.utils.commonutil.SharePManager;
import com.fenrolin.manyou.utils.commonutil.ToastHelper;
import com.fenrolin.manyou.utils.netutil.ErrorBean;
import com.fenrolin.manyou.utils.netutil.RetrofitManagers;
import com.fenrolin.manyou.utils.netutil.RxManager;
import com.fenrolin.manyou.utils.netutil.RxObserverListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeViewActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener{
    /**
     * Kept so that anonymous listeners can use the activity as a Context without writing
     * HomeViewActivity.this.
     */
    private Activity activity;
    private RecyclerView homeList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Null until setManager runs after the first page with data arrives.
     */
    private LoadMoreWrapper loadMoreWrapper;
    private EditText searchEt; //搜索框
    private Button searchBtn; //搜索按钮
    private ImageView fanhuiIv,searchIv; //返回
    /**
     * The same list instance is handed to HomeViewAdapter, so appending here and notifying the
     * wrapper is how new rows reach the grid.
     */
    private List<JiejingBean> dataList = new ArrayList<>();
    /**
     * One-based page number sent as "page". Refresh resets it to 1, and each load-more raises it
     * by one before the request is made.
     */
    private int current = 1;
    private ListView searchListView; //搜索结果列表
    private LinearLayout searchLay;
    private PoiSearch poiSearch;//搜索
    /**
     * Created in setViewData and shared with jieAdapter. It must exist before any text change,
     * because the text watcher clears it.
     */
    private List<PoiItem> resultData;
    private SearchJieAdapter jieAdapter;
    /**
     * Inflated once and added as a non-selectable footer to the search list at most once, on the
     * first search that returns results.
     */
    private View footView;
    /**
     * Sent as the "content" filter on refresh and load-more requests.
     */
    private String searchStr = "";

    /**
     * Sets the status bar text colour, then builds the screen. The first page is requested from
     * inside initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeview);
        AppUtil.setBarTextColor(this,true);
        activity = this;
        initView();
    }

    /**
     * Requests the first page with key 1 before the grid is set up. The request is asynchronous,
     * so setViewData and the listeners are in place before its reply is handled.
     */
    private void initView(){
        refreshLayout = findViewById(R.id.home_refresh_layout);
        homeList = findViewById(R.id.home_list);
        fanhuiIv = findViewById(R.id.back_iv);
        //搜索框-获取位置
        searchEt = findViewById(R.id.search_edittext);
        searchIv = findViewById(R.id.search_homeiv);
        searchBtn = findViewById(R.id.search_home_btn);//搜索按钮
        searchListView = findViewById(R.id.search_view);
        searchLay = findViewById(R.id.search_lay);
        footView = LayoutInflater.from(activity).inflate(R.layout.layout_footer,null);
        //点击事件
        searchIv.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        fanhuiIv.setOnClickListener(this);

        getGridData(1,"");
        setViewData();
        //编辑框监听
        setEditListener();
    }

    @Override
    public void onClick(View v) {
        // The search icon and the search button share one path: blank input shows a toast, and any
        // other text starts a place search.
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
            case R.id.search_homeiv:
            case R.id.search_home_btn:
                if (ExampleUtil.isEmpty(searchEt.getText().toString())){
                    ToastHelper.showCenter(activity,"请输入搜索内容");
                }else {
                    getPoi(searchEt.getText().toString());
                }
                break;
        }
    }

    //搜索编辑框的监听
    private void setEditListener(){
        // Only onTextChanged acts. Clearing the text hides the search button and the result
        // overlay, resets searchStr and empties resultData. The adapter is not notified, because
        // its list is already hidden.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0){
                    searchBtn.setVisibility(View.GONE);
                    searchLay.setVisibility(View.GONE);
                    searchStr = "";
                    resultData.clear();
                }else {
                    searchBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //搜索栏搜索按钮
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's send action and a hardware Enter key. Returning true
                // consumes the event so the keyboard does not run its default action.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    //主动搜索...
                    if (ExampleUtil.isEmpty(searchEt.getText().toString())){
                        ToastHelper.showCenter(activity,"请输入搜索内容");
                    }else {
                        getPoi(searchEt.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called once, from the first page's success with key 1. It wraps the grid adapter in
     * LoadMoreWrapper for the loading footer and attaches the item-click, refresh and
     * endless-scroll listeners.
     */
    private void setManager(){

        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        homeList.setLayoutManager(manager);
        HomeViewAdapter homeViewAdapter = new HomeViewAdapter(activity,dataList);
        loadMoreWrapper = new LoadMoreWrapper(homeViewAdapter);
        homeList.setAdapter(loadMoreWrapper);
        homeViewAdapter.setOnItemClick(new HomeViewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // A blank cached user id means not logged in, so the login screen opens with empty
                // coordinate extras.
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    ToastHelper.showCenter(activity,"登录之后可以查看");
                    toIntent(VideoLoginActivity.class,"","");
                }else {

                    // For non-VIP users the cached trial count is only read here, never changed.
                    // With 2 trials used the entry opens, and with 3 the user is sent to
                    // VipActivity.
                    if (SharePManager.getCachedVip() == 0){ //如果不是vip
                        if (SharePManager.getTry_JieJ() < 3){
                            toIntent(JiejingActivity.class,String.valueOf(dataList.get(position).getLongitude()),String.valueOf(dataList.get(position).getLatitude()));
                        }else {
                            ToastHelper.showCenter(activity,"试用次数已用完，开通会员后可查看");
                            toIntent(VipActivity.class,"","");
                        }
                    }else {
                        toIntent(JiejingActivity.class,String.valueOf(dataList.get(position).getLongitude()),String.valueOf(dataList.get(position).getLatitude()));
                    }
                }
            }

            @Override
            public void onZanClick(int position) {
                // Likes need a login. Otherwise the row index is passed on, and saveJingd looks up
                // the entry itself.
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(VideoLoginActivity.class,"","");
                    ToastHelper.showCenter(activity,"登录之后可以点赞哦！");
                }else {
                    saveJingd(position);
                }
            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the shared list and restarts from page 1. The new rows are
                // appended to the same list the adapter holds, which is told of the change at once.
                dataList.clear();
                loadMoreWrapper.notifyDataSetChanged();
                current = 1;
                getGridData(2,searchStr);
            }
        });
        //滑动监听
        homeList.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Raises the page number first, so the request asks for the next page. Key 2 means
                // the grid already exists and results are only appended.
                current += 1;
                getGridData(2,searchStr);
            }
        });
    }


    //参数1：关键字，参数2：POI类型，参数3：城市（均可填空字符串）
    private void getPoi(String keyword) {
        // An empty type and empty city search by keyword alone. Only the first page of up to 10
        // places is asked for, and the reply comes back through onPoiSearched.
        PoiSearch.Query query = new PoiSearch.Query(keyword,"","");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码

        // A new PoiSearch is made for each query, and this activity is registered as the listener
        // before the asynchronous search starts.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Ties resultData to the search list's adapter. Item clicks apply the same login and VIP or
     * trial rules as the grid, taking coordinates from the place's LatLonPoint.
     */
    private void setViewData(){
        //搜索结果列表
        resultData = new ArrayList<>();
        jieAdapter = new SearchJieAdapter(activity);
        jieAdapter.setData(resultData);
        searchListView.setAdapter(jieAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
                    ToastHelper.showCenter(activity,"登录之后可以查看");
                    toIntent(VideoLoginActivity.class,"","");
                }else {

                    if (SharePManager.getCachedVip() == 0){ //如果不是vip
                        if (SharePManager.getTry_JieJ() < 3){
                            toIntent(JiejingActivity.class,String.valueOf(resultData.get(position).getLatLonPoint().getLongitude()),String.valueOf(resultData.get(position).getLatLonPoint().getLatitude()));
                        }else {
                            ToastHelper.showCenter(activity,"试用次数已用完，开通会员后可查看");
                            toIntent(VipActivity.class,"","");
                        }
                    }else {
                        toIntent(JiejingActivity.class,String.valueOf(resultData.get(position).getLatLonPoint().getLongitude()),String.valueOf(resultData.get(position).getLatLonPoint().getLatitude()));
                    }
                }

            }
        });
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 is the search service's success code. On success with at least one place, the old
        // results are replaced, the overlay is shown and the footer is added. An empty or failed
        // result only shows a toast and keeps the earlier list.
        if (rCode == 1000){
            if(result != null&&result.getPois().size()>0){
                resultData.clear();
                resultData.addAll(result.getPois());
                //添加底部布局
                if (resultData != null && !resultData.isEmpty()){
                    searchLay.setVisibility(View.VISIBLE);
                    // Checking the footer count first stops a second search from adding the same
                    // footer again.
                    if (searchListView.getFooterViewsCount() == 0){
                        searchListView.addFooterView(footView, null, false);
                    }
                }
                jieAdapter.notifyDataSetChanged();
            }else {
                ToastHelper.showCenterToast("无搜索结果");
            }
        }else {
            ToastHelper.showCenterToast("无搜索结果");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Every launch carries the extras "jingd" (longitude) and "weid" (latitude). Login and VIP
     * screens get empty strings.
     */
    private void toIntent(Class clazz,String jingd,String weid){
        Intent intent = new Intent(activity,clazz);
        intent.putExtra("jingd",jingd);
        intent.putExtra("weid",weid);
        startActivity(intent);
    }


    //获取首页列表
    private void getGridData(int key,String search) {
        // key 1 marks the first load, which builds the grid from its result. key 2 marks refresh
        // or load-more, which only appends. For example, after two scroll loads current is 3, so
        // this request sends page=3 and rows=20.
        Map<String,String> map = new HashMap<>();
        map.put("id_user",SharePManager.getCachedUserid());
        map.put("content",search);
        map.put("rows","20");
        map.put("page",String.valueOf(current));
        map.put("versions",activity.getResources().getString(R.string.update_version));
        map.put("qudao",activity.getResources().getString(R.string.youmeng_channel));
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before each request, as
        // every request in this activity does.
        retrofitManagers.setHEADER_URL("https://backend.example/jingdian_my/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getListHome(map), new RxObserverListener<List<JiejingBean>>() {
            @Override
            public void onSuccess(List<JiejingBean> jiejingBeans) {
                if (jiejingBeans != null && !jiejingBeans.isEmpty()){
                    dataList.addAll(jiejingBeans);
                    if (loadMoreWrapper != null){
                        // LOADING_COMPLETE follows a page with data or an error. LOADING_END follows
                        // an empty page or status "1002", meaning no more pages.
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE,current);
                    }
                    // The grid is set up only on a first-load page that has data. After that, rows
                    // arrive by appending to dataList.
                    if (key == 1){
                        setManager();
                    }

                }else if (loadMoreWrapper != null){
                    // For an empty page, non-members are told that membership shows more. Members
                    // only see the footer change to its end state.
                    if (SharePManager.getCachedVip() == 0){
                        ToastHelper.showCenter(activity,"开通会员后可查看更多");
                    }
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END,current);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors stop the refresh spinner and put the footer back to complete, so
                // scrolling can try the same page again.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (loadMoreWrapper != null){
                    loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_COMPLETE,current);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Every answer, like every error, stops the refresh spinner.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Status "1002" is treated like an empty page: loading more stops, with the
                // membership hint for non-VIP users.
                if ("1002".equals(errorBean.getStatus())){
                    if (loadMoreWrapper != null){
                        if (SharePManager.getCachedVip() == 0){
                            ToastHelper.showCenter(activity,"开通会员后可查看更多");
                        }
                        loadMoreWrapper.setLoadState(LoadMoreWrapper.LOADING_END,current);
                    }
                }

            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, for example after VipActivity, so the cached VIP flag
        // read by the click handlers is refreshed. The request is asynchronous, so a tap right
        // after resume may still see the old value.
        if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();//检测是否是vip
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, Glide's memory cache is cleared completely. Every level is then
        // also passed to Glide's own trimming.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }


    /**
     * Asks the backend for membership state for the cached user id.
     */
    private void getIsVip() {
        Map<String,String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao",getString(R.string.youmeng_channel));
        map.put("versions",getString(R.string.update_version));
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://backend.example/jingdian_my/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null){
                    // Stores the membership flag, end time and type. A null reply leaves the
                    // cached values as they were.
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {}
        }));
    }


    //地图点赞
    private void saveJingd(int position) {
        // Sends a like toggle for the entry at position. Success is read from status "1001" in
        // onStatus, not from onSuccess, whose body is ignored.
        Map<String,String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        // The liked row is taken now, so a refresh before the reply arrives can't move it.
        JiejingBean bean = dataList.get(position);
        map.put("id_jiejing",bean.getUuid());
        map.put("versions",getString(R.string.update_version));
        map.put("qudao",getString(R.string.youmeng_channel));
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://backend.example/jingdian_my/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().zanJingd(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String count) {}

            @Override
            public void onStatus(ErrorBean errorBean) {
                // The local state is flipped on the entry's current flag. When not yet liked, the
                // flag becomes 1 and the count goes up: 5 becomes 6. When already liked, the flag
                // becomes 0 and the count goes down, floored at zero: 5 becomes 4, and 0 stays 0.
                if ("1001".equals(errorBean.getStatus())){
                    if (bean.getIs_shoucang() == 0){//如果没点过赞
                        ToastHelper.showCenterToast("点赞成功");
                        int zanCount = bean.getZan_count();
                        bean.setIs_shoucang(1);
                        bean.setZan_count(zanCount+1);
                    }else {
                        ToastHelper.showCenterToast("取消成功");
                        int zanCount = bean.getZan_count();
                        if (zanCount > 0){
                            bean.setZan_count(zanCount-1);
                        }else {
                            bean.setZan_count(0);
                        }
                        bean.setIs_shoucang(0);
                    }
                    // The whole wrapped list is redrawn, since only the entry object changed and
                    // no row position is passed on.
                    loadMoreWrapper.notifyDataSetChanged();
                }
            }

        }));
    }
}
