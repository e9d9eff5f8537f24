/* Stand-in for the Adjust SDK's entry point: onCreate(config) starts the SDK, trackEvent(event) tracks an
   event, onResume() / onPause() are the activity resume / pause hooks. There is no Adjust server here: each
   call is logged, kept in `recorded`, and answered at once through the config's listeners the way the
   service answers an accepted request (a session on the first resume, each tracked event). */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";
    /** What the SDK was given, one line a call, oldest first. */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    private static AdjustConfig sConfig;
    private static boolean sSessionTracked;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        record("onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " sendInBackground=" + config.sendInBackground);
    }

    public static void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            record("trackEvent " + event.eventToken + " ignored: SDK not started");
            return;
        }
        record("trackEvent " + event);
        if (sConfig.eventSuccessListener != null) {
            sConfig.eventSuccessListener.onFinishedEventTrackingSucceeded(new AdjustEventSuccess("Event tracked", event.eventToken, sConfig.adid()));
        }
    }

    /** The first resume after start opens the session. */
    public static void onResume() {
        record("onResume");
        if (sConfig != null && !sSessionTracked) {
            sSessionTracked = true;
            if (sConfig.sessionSuccessListener != null) {
                sConfig.sessionSuccessListener.onFinishedSessionTrackingSucceeded(new AdjustSessionSuccess("Session tracked", sConfig.adid()));
            }
        }
    }

    public static void onPause() {
        record("onPause");
    }

    private static void record(String line) {
        Log.i(TAG, line);
        recorded.add(line);
    }
}
