/*
 * Retrofit endpoints of the backend. The map holds the form fields.
 */
package com.fenrolin.manyou.utils.netutil;

import com.fenrolin.manyou.bean.JiejingBean;
import com.fenrolin.manyou.bean.KeFuBean;
import com.fenrolin.manyou.bean.PayBean;
import com.fenrolin.manyou.bean.UpdateBean;
import com.fenrolin.manyou.bean.UserBean;
import com.fenrolin.manyou.bean.VideoListBean;
import com.fenrolin.manyou.bean.VipBean;
import com.fenrolin.manyou.wxpay.PrepayIdInfo;
import com.fenrolin.manyou.wxpay.WeiXinConfig;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's methods, each a form POST to &lt;base&gt;/&lt;method&gt;. The type is that of the answer's data.
 */
public interface RequestService {
    /**
     * Each declared type is what the converter parses the answer's "data" into. The object emitted
     * at runtime is RetrofitManagers.Answer, so call these only through getRequestService and
     * doRequest.
     */
    @FormUrlEncoded @POST("getUpdateUrl") Observable<UpdateBean> getUpdateUrl(@FieldMap Map<String, String> map);
    /**
     * String-typed methods expect "data" to be a JSON string or to be unused. Callers then mostly
     * use onStatus.
     */
    @FormUrlEncoded @POST("toJihuo") Observable<String> toJihuo(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("isVip") Observable<VipBean> isVip(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("getCode") Observable<String> getCode(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("toLogin") Observable<UserBean> toLogin(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("wxLogin") Observable<UserBean> wxLogin(@FieldMap Map<String, String> map);
    /**
     * List types are read with their full generic type, so "data" must be a JSON array.
     */
    @FormUrlEncoded @POST("getListHome") Observable<List<JiejingBean>> getListHome(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("zanJingd") Observable<String> zanJingd(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("getKeFu") Observable<KeFuBean> getKeFu(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("zhuxiao") Observable<String> zhuxiao(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("getWxConfig") Observable<WeiXinConfig> getWxConfig(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("toPrePay") Observable<PrepayIdInfo> toPrePay(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("getPayGuiGe") Observable<List<PayBean>> getPayGuiGe(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("buy_member_ai") Observable<String> buy_member_ai(@FieldMap Map<String, String> map);
    /**
     * Integer means "data" is a JSON number.
     */
    @FormUrlEncoded @POST("getPayMethod") Observable<Integer> getPayMethod(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("getListVideo") Observable<List<VideoListBean>> getListVideo(@FieldMap Map<String, String> map);
    @FormUrlEncoded @POST("feedback") Observable<String> feedback(@FieldMap Map<String, String> map);
}
