/*
 * Game-side receiver; each outcome arrives as one JSON string, not as a typed object.
 */
package com.pritatix.sdk.callback;

/**
 * sdk 回调给游戏的结果，参数为 json
 */
public interface IPritaTixCallback {
    void loginCallBack(String json);

    void loginOutCallBack(String json);

    void payCallBack(String json);

    void quitCallBack(String json);
}
