/*
 * Read-only holder for account-interface replies. The account fields sit flat beside status, type
 * and message rather than nested inside message. A static helper turns any status into a short
 * result text.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.BaseConstantUtil;

/**
 * 账号接口返回：外层 status/type/message，message 内为账号信息（username、userpwd、sid、token、cookie、timestamp、bind）
 */
public class HttpReturnBean {
    private String status;
    private String type;
    private String message;
    private String username;
    private String userpwd;
    private String sid;
    private String token;
    private String cookie;
    private String timestamp;
    private String bind;

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public String getSid() {
        return sid;
    }

    public String getToken() {
        return token;
    }

    public String getCookie() {
        return cookie;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getBind() {
        return bind;
    }

    /**
     * 状态码对应的结果描述
     */
    public static String getReturnMessage(String status) {
        // Example: "1" or the HTTP_RESULT_SUC value gives "success"; "-2" gives "fail(-2)", and
        // null gives "fail(null)".
        if (BaseConstantUtil.HTTP_RESULT_SUC.equals(status) || "1".equals(status)) {
            return "success";
        }
        return "fail(" + status + ")";
    }
}
