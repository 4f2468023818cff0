/*
 * Read-only holder of one payment option; PayGuiGeAdapter shows guige_name and zhekou_money, and
 * tishiList holds a list of strings.
 */
package com.fenrolin.manyou.bean;

import java.util.List;

public class PayBean {
    private String guige_name;
    private String zhekou_money;
    private List<String> tishiList;

    public String getGuige_name() {
        return guige_name;
    }

    public String getZhekou_money() {
        return zhekou_money;
    }

    public List<String> getTishiList() {
        return tishiList;
    }
}
