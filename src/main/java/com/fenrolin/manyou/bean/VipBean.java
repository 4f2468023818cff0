/*
 * Read-only holder of is_member and member_type as ints and time_to as a string.
 */
package com.fenrolin.manyou.bean;

public class VipBean {
    private int is_member;
    private String time_to;
    private int member_type;

    public int getIs_member() {
        return is_member;
    }

    public String getTime_to() {
        return time_to;
    }

    public int getMember_type() {
        return member_type;
    }
}
