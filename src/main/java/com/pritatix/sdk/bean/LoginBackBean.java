/*
 * Gathers a result for the game and turns it into JSON. Callers fill it through setters and then
 * call objToStr. Only status and isGuest can be read back, so every other field exists only to be
 * serialised. statusCode, type and memo describe the result alongside status, and the remaining
 * fields describe the user and the session.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 登录、注销、退出回调给游戏的 json
 */
public class LoginBackBean {
    /** 状态 1:成功 */
    private String status;
    private String statusCode;
    private String type;
    /** 描述 */
    private String memo;
    private String userId;
    private String userName;
    private String game;
    private String channelNo;
    private String token;
    private String timestamp;
    /** 已绑定的渠道类型，逗号分隔 */
    private String bind;
    /** 游客 1，渠道账号 0 */
    private String isGuest;
    private String adult;
    private String auth;
    private String age;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    /** 未设置时按非游客 "0" */
    public String getIsGuest() {
        // Only this getter applies the default. The field itself stays null, so anything that
        // reads the field rather than the getter still sees null.
        return isGuest == null ? "0" : isGuest;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * 转为 json 字符串（null 字段不输出）
     */
    public String objToStr() {
        // Uses the shared JsonUtil instance and adds no formatting of its own, so the output
        // follows the fields declared here.
        return JsonUtil.getInstance().toJson(this);
    }
}
