/*
 * Reports whether SDK initialisation succeeded, as a boxed Boolean that may be null.
 */
package com.pritatix.sdk.callback;

/**
 * sdk 初始化完成回调
 */
public interface IPritaTixInitCallback {
    void initCommplete(Boolean isInitSuccess);
}
