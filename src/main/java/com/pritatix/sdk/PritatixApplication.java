/*
 * Application base class that installs MultiDex and loads the default SDK properties as soon as
 * the base context is attached, before onCreate runs.
 */
package com.pritatix.sdk;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.pritatix.sdk.util.PropertiesUtil;

/**
 * SDK初始化
 */

public class PritatixApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        PropertiesUtil.defaultProperties(this);

    }

}
