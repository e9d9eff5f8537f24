package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Micro community: opens the config's bbs address in the SDK web page.
 */
public class MicroHelper {
    private static volatile MicroHelper _instance;

    private MicroHelper() {
    }

    public static MicroHelper getInstance() {
        if (_instance == null) {
            synchronized (MicroHelper.class) {
                if (_instance == null) {
                    _instance = new MicroHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * @param param    the game's user info, handed to the page
     * @param callback told "fail" when the config has no community address
     */
    public void microCommunity(Activity activity, String param, Callable callback) {
        String bbsUrl = SdkConfigManager.getInstanse().getBbsUrl();
        if (TextUtils.isEmpty(bbsUrl)) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "微社区地址为空");
            if (callback != null) {
                callback.call("fail");
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", bbsUrl);
        bundle.putString("objectName", BaseObject.class.getName());
        bundle.putString("userInfo", param);
        Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
