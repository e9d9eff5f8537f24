/* Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logEvent is logged and
   kept in `recorded` ("name {key=value, ...}"); there is no Firebase backend here. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;
    /** Events logged, one line an event, oldest first. */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Unlike Firebase, which checks event and parameter names and drops invalid ones, this accepts
     * any name and parameters and only logs and stores the event, sending nothing.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        String line = name + " " + values;
        Log.i(TAG, "logEvent " + line);
        recorded.add(line);
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }
}
