/*
 * Adds nothing to BaseObject; it only passes the activity and role info string on.
 */
package com.pritatix.sdk.js;

import android.app.Activity;

/**
 * showWebView 页面的脚本对象，用户信息为游戏传入的角色信息（UserBean json：sid、roleId、roleName、
 * zoneId、zoneName、notifyUrl）
 */
public class RoleInfoObject extends BaseObject {

    public RoleInfoObject(Activity activity, String userInfo) {
        super(activity, userInfo);
    }
}
