/*
 * Data holder for one street-view entry. HomeViewAdapter shows its image, name and zan count,
 * colouring the count by is_shoucang. Only zan_count and is_shoucang have setters, so they are the
 * only fields that can change after the object is filled.
 */
package com.fenrolin.manyou.bean;

public class JiejingBean {
    private String uuid;
    private String jiejing_name;
    private String img_url;
    private double longitude;
    private double latitude;
    private int zan_count;
    private int is_shoucang;

    public String getUuid() {
        return uuid;
    }

    public String getJiejing_name() {
        return jiejing_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getZan_count() {
        return zan_count;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    public int getIs_shoucang() {
        return is_shoucang;
    }

    public void setIs_shoucang(int is_shoucang) {
        this.is_shoucang = is_shoucang;
    }
}
