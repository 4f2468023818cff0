/*
 * Read-only holder of a name string and a video url string.
 */
package com.fenrolin.manyou.bean;

public class VideoListBean {
    private String jingdian_name;
    private String url_video;

    public String getJingdian_name() {
        return jingdian_name;
    }

    public String getUrl_video() {
        return url_video;
    }
}
