/*
 * Stand-in for the Cocos engine's AppActivity (the engine is not rebuilt here). It keeps the live
 * instance for getContext(), gives the engine's device id, and plays the script side:
 * evalJavascriptString prints the call the game script would receive and keeps it in scriptCalls.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppActivity extends Activity {

    public static final String LOG_TAG = "AppActivity";

    /** What the game script received, one "fn(arg)" a call, oldest first. */
    public static final List<String> scriptCalls = Collections.synchronizedList(new ArrayList<String>());

    private static AppActivity sInstance;
    private static String sDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static String getDeviceId_2() {
        if (sInstance == null) {
            return "";
        }
        String id = Settings.Secure.getString(sInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            // no ANDROID_ID on this device: the engine's own id, made once a run
            if (sDeviceId == null) sDeviceId = java.util.UUID.randomUUID().toString().replace("-", "");
            id = sDeviceId;
        }
        return id;
    }

    public static void evalJavascriptString(String fn, String arg) {
        String call = fn + "(" + arg + ")";
        scriptCalls.add(call);
        System.out.println("[script] " + call);
    }
}
