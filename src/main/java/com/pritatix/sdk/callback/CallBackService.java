/*
 * Internal dispatcher for SDK outcomes. Each method takes the result as a JSON string plus the
 * game callback it is meant for, and the implementation decides which IPritaTixCallback method
 * receives it.
 */
package com.pritatix.sdk.callback;

/**
 * sdk 内部结果分发（登录、注销、注册、支付、退出、取消），由 PritatixCommon 实现
 */
public interface CallBackService {
    void loginCallBack(String jsonString, IPritaTixCallback iPritaTixCallback);

    void logoutCallBack(String jsonString, IPritaTixCallback iPritaTixCallback);

    void registerCallBack(String jsonString, IPritaTixCallback iPritaTixCallback);

    void payCallBack(String jsonString, IPritaTixCallback iPritaTixCallback);

    void quitCallBack(String jsonString, IPritaTixCallback iPritaTixCallback);

    void cancelCallBack(String jsonString, IPritaTixCallback iPritaTixCallback);
}
