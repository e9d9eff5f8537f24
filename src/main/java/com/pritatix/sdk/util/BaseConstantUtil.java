/*
 * Shared constants: the key and salt strings used by the crypto and signing helpers, field names
 * and status values of server replies, and a result code.
 */
package com.pritatix.sdk.util;

/**
 * SDK 常量：签名/令牌用的盐、加密密钥、服务器返回状态
 */
public class BaseConstantUtil {
    /** 令牌、签名与登录校验串的盐 */
    public static final String G_1 = "PritatixSdk#G1@2021";
    /** DesUtil 的默认密钥（配置、本地记录、保存的密码） */
    public static final String DES_KEY = "PritatixSdk#Des";
    /** AesUtil 的密钥（16 字节，AES-128） */
    public static final String AES_KEY = "PxSdkAesKey#2021";

    /** 服务器返回的字段名 */
    public static final String STATUS = "status";
    /**
     * Name of the reply field that carries the payload, read beside STATUS.
     */
    public static final String RESULT = "result";
    /** 服务器返回成功 */
    public static final String HTTP_RESULT_SUC = "success";
    /** 账号接口成功状态 */
    public static final String STATUS_SUCCESS = "1";
    /** 账号未激活状态 */
    public static final String STATUS_NEED_ACTIVATE = "9";
    /** 页面关闭且不回到上一页的结果码 */
    public static final int REQUEST_CODE_NO_BACK = 1001;
}
