/*
 * Declares the lite account module that channel code drives. init hands it the host activity, the
 * game callback and the internal result dispatcher. The other methods open the login, register,
 * account-center and bind flows, or query the module's state. Binding and order-status results
 * come back through Callable callbacks rather than return values.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * 平台轻量账号模块（登录、注册、账号中心、绑定），由 ChannelService 按 ResId.clazz.pritatix_service_lite 反射创建
 */
public interface IPritatixLite {

    void init(Activity act, IPritaTixCallback callBack, CallBackService service);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    Handler getHandler();

    /** 登录：自动登录保存的用户、游客登录或渠道登录 */
    void login();

    /** 打开账号登录框 */
    void pritatixLogin();

    /** 游客快速登录 */
    void fastLogin();

    UserBean getLoginUser();

    void accountCenter();

    void logout();

    boolean isUserLogin();

    /** 绑定渠道账号的结果回调 */
    void setConnectCallback(Callable<Integer> callback);

    void checkChannelBindStatus(UserBean userBean);

    /**
     * The order number goes in, and the status string comes back through the callback rather than
     * as a return value.
     */
    void getPayOrderStatus(String orderNo, Callable<String> callback);

    void setChannelMap(Map<String, ChannelSdkBase> channelMap);

    /** 打开注册（register）或找回密码（findPwd）页 */
    void openSdkActivity(String type);

    void showBindAccountPage();
}
