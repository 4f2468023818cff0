/*
 * Read-only holder of three strings and three int flags, with one flag paired by name with each of
 * qq, phone and gongzhonghao. It has getters but no setters.
 */
package com.fenrolin.manyou.bean;

public class KeFuBean {
    private String qq;
    private String phone;
    private String gongzhonghao;
    private int is_show_qq;
    private int is_show_phone;
    private int is_show_gzh;

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }

    public String getGongzhonghao() {
        return gongzhonghao;
    }

    public int getIs_show_qq() {
        return is_show_qq;
    }

    public int getIs_show_phone() {
        return is_show_phone;
    }

    public int getIs_show_gzh() {
        return is_show_gzh;
    }
}
