/*
 * Read-only holder of a single uuid string.
 */
package com.fenrolin.manyou.bean;

public class UserBean {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
