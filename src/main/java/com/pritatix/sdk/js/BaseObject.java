/*
 * Script bridge for the SDK web page: the page can read the user info string given at creation and
 * close the hosting activity.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * SdkActivity 网页的脚本对象（以 SdkActivity.JS_NAME 注入）：页面可取得传入的用户信息并关闭页面
 */
public class BaseObject {
    protected Activity mActivity;
    protected String mUserInfo;

    public BaseObject(Activity activity, String userInfo) {
        mActivity = activity;
        mUserInfo = userInfo;
    }

    /**
     * 打开页面时传入的用户信息（json），没有时为空串
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Null becomes "", so the page always receives a string.
        return mUserInfo == null ? "" : mUserInfo;
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void close() {
        // Ends the whole hosting activity, not just the page.
        mActivity.finish();
    }
}
