/*
 * Holds an order number and a nonce string, readable through getters only.
 */
package com.fenrolin.manyou.wxpay;

public class PrepayIdInfo {
    private String orderNo;
    private String nonce_str;

    public String getOrderNo() {
        return orderNo;
    }

    public String getNonce_str() {
        return nonce_str;
    }
}
