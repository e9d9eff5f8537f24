/*
 * Read-only; a reply without a status leaves it at 0, the success value.
 */
package com.pritatix.sdk.bean;

/**
 * 服务器通用返回，status 为数字（0 成功）
 */
public class BaseIntBean {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
