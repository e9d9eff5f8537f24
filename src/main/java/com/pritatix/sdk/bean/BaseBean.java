/*
 * Holds one server reply as four strings. Only status and message have setters, so type and data
 * are filled solely by field-level deserialisation, never by SDK code.
 */
package com.pritatix.sdk.bean;

/**
 * 服务器通用返回：status 状态，type 类型，message 内容（多为 json 字符串），data 加密数据
 */
public class BaseBean {
    private String status;
    private String type;
    private String message;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }
}
