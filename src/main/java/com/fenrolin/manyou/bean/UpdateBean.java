/*
 * Read-only holder of a download_url string and a msg string.
 */
package com.fenrolin.manyou.bean;

public class UpdateBean {
    private String download_url;
    private String msg;

    public String getDownload_url() {
        return download_url;
    }

    public String getMsg() {
        return msg;
    }
}
