package com.fenrolin.manyou.utils.netutil;

/**
 * Status and message of a backend answer: "1001" success, "1002" nothing (more), others failures.
 */
public class ErrorBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
