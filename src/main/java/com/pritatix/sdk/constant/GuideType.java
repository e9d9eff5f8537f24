/*
 * Maps a login check's guideRealName string to a real-name guide type; any other string means
 * forced.
 */
package com.pritatix.sdk.constant;

/**
 * 登录校验返回的实名引导类型（guideRealName），其他值为强制实名
 */
public enum GuideType {

    /** 不执行实名 */
    NON_EXECUTE("0"),

    /** 引导实名，可跳过 */
    GUIDE("1");

    private final String type;

    GuideType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
