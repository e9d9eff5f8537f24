package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * Base of every plug. PlugManager builds plugs by reflection (public no-arg constructor), calls
 * initOnApplication once the application starts and init once the activity is ready. Every
 * hook does nothing by default.
 */
public abstract class PlugBase {

    public void initOnApplication(Context context) {
    }

    public void init(Context context) {
    }

    public void setGlobalNotificationListener(Callable<Object> callback) {
    }
}
