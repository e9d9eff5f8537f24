/* Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer): init with the dev key and conversion
   listener, start, logEvent, setDebugLog. There is no AppsFlyer server here: each call is logged; start answers the conversion listener as for an organic install, and logEvent answers onSuccess
   once the SDK is started with a key, onError before that. */
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;
    private boolean firstLaunch = true;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debug) {
        record("setDebugLog " + debug);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        record("init devKey=" + devKey);
        return this;
    }

    public void start(Context context) {
        if (TextUtils.isEmpty(devKey)) {
            record("start refused: no dev key");
            return;
        }
        started = true;
        record("start");
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            firstLaunch = false;
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        record("logEvent " + eventName + " " + eventValues);
        if (listener == null) {
            return;
        }
        if (started) {
            listener.onSuccess();
        } else {
            listener.onError(41, "No dev key or SDK not started");
        }
    }

    private static void record(String line) {
        Log.i(TAG, line);
    }
}
