package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * Base for tool plugs, started by name through IChannelService.start.
 */
public abstract class ToolPlug extends PlugBase {

    public abstract void start(Context context, Callable<Object> callback, String param);

    public void close() {
    }

    public void eventReport(Context context, String key, String value, Callable<Object> callback) {
    }
}
