/*
 * Carries one user in three roles: request and reply of the account interfaces, and the saved
 * login record. Code fills fields through setters. toString then turns the bean into the request
 * parameter string, and objToStr turns it into JSON. getPwd re-encrypts the password under
 * DesUtil's default key for the saved copy. Many device, locale and role fields are write-only and
 * leave the bean only inside those two forms.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ObjectUtil;

/**
 * 用户信息：账号接口的请求参数与返回、本地保存的登录用户
 */
public class UserBean {
    private String userId;
    /** 账号 id */
    private String sid;
    private String username;
    /** 加密后的密码 */
    private String userpwd;
    private String token;
    private String timestamp;
    /**
     * cookie and key have setters only, so they leave the bean solely through toString and
     * objToStr.
     */
    private String cookie;
    private String key;
    private String game;
    private String channelNo;
    /** 渠道类型，0 为平台账号 */
    private int channelType;
    /** 渠道账号 id */
    private String cid;
    private String nickName;
    /** 已绑定的渠道类型，逗号分隔 */
    private String bind;
    private String status;
    private String message;
    /** 游客（快速登录）账号为 1 */
    private String isFast;
    /** 登录校验串 */
    private String checkStr;
    /** 请求地址 */
    private String url;
    /**
     * imei through adult have setters only; SDK code never reads them back through this class.
     */
    private String imei;
    private String phoneModel;
    private String os;
    private String serial;
    private String media;
    private String area;
    private String lang;
    private String adult;
    private String showProtocol;
    private String warnEndDate;
    private String privacyEndDate;
    /**
     * The role and zone fields, like notifyUrl, are write-only and leave the bean only through
     * toString and objToStr.
     */
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String notifyUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * When never set, the int reads 0, the platform-account value.
     */
    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public String getShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(String showProtocol) {
        this.showProtocol = showProtocol;
    }

    public String getWarnEndDate() {
        return warnEndDate;
    }

    public void setWarnEndDate(String warnEndDate) {
        this.warnEndDate = warnEndDate;
    }

    public String getPrivacyEndDate() {
        return privacyEndDate;
    }

    public void setPrivacyEndDate(String privacyEndDate) {
        this.privacyEndDate = privacyEndDate;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * 保存到本地时使用的密码：userpwd 为以 G_1 加密的登录密码，转为 DesUtil 默认密钥加密，
     * 与 PritatixUserManagerLite.getPassword 的解密对应
     */
    public String getPwd() {
        // Example: RegisterFragment stores DesUtil.encrypt("abc123", G_1) in userpwd. Here that is
        // decrypted back to "abc123" and encrypted again with DesUtil's default key, so the saved
        // form no longer depends on G_1. userpwd must hold a G_1-encrypted value for this to
        // recover the original password.
        return DesUtil.encrypt(DesUtil.decrypt(userpwd, BaseConstantUtil.G_1));
    }

    /**
     * 转为 json 字符串（null 字段不输出）
     */
    public String objToStr() {
        // Gives the JSON form, while toString gives the parameter form. Both are built from this
        // one bean, so a field added to the class can show up in both.
        return JsonUtil.getInstance().toJson(this);
    }

    /**
     * 账号接口的请求参数（key=value&...）
     */
    @Override
    public String toString() {
        // Because toString is overridden, any string concatenation of a UserBean yields this
        // parameter text, built by ObjectUtil from the bean's fields.
        return ObjectUtil.obj2HttpParams(this);
    }
}
