/*
 * Holds a WeChat app id, merchant id, key and config record id, read through getters; nothing here
 * sets them.
 */
package com.fenrolin.manyou.wxpay;

public class WeiXinConfig {
    private String appid;
    private String mchid;
    private String key;
    private String id_sys_wx_config;

    public String getAppid() {
        return appid;
    }

    public String getMchid() {
        return mchid;
    }

    public String getKey() {
        return key;
    }

    public String getId_sys_wx_config() {
        return id_sys_wx_config;
    }
}
