/*
 * Receives a login as user-info text and a logout as a message.
 */
package com.pritatix.sdk.callback;

/**
 * 登录状态监听，PlugManager 在登录、注销时通知
 */
public interface IOnLoginListener {
    void onLogin(String userInfo);

    void onLogout(String msg);
}
