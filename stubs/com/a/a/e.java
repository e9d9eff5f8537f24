/* Stand-in for the Adjust SDK's entry point (obfuscated name com.a.a.e = Adjust): a(config) starts the SDK,
   a(event) tracks an event, b() / c() are the activity resume / pause hooks. There is no Adjust server here:
   each call is logged, kept in `recorded`, and answered at once through the config's listeners the way the
   service answers an accepted request (a session on the first resume, each tracked event). */
package com.a.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class e {
    private static final String TAG = "Adjust";
    /** What the SDK was given, one line a call, oldest first. */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    private static g sConfig;
    private static boolean sSessionTracked;

    /** onCreate(config). */
    public static void a(g config) {
        sConfig = config;
        record("onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " sendInBackground=" + config.sendInBackground);
    }

    /** trackEvent(event). */
    public static void a(h event) {
        if (sConfig == null) {
            record("trackEvent " + event.eventToken + " ignored: SDK not started");
            return;
        }
        record("trackEvent " + event);
        if (sConfig.eventSuccessListener != null) {
            sConfig.eventSuccessListener.a(new j("Event tracked", event.eventToken, sConfig.adid()));
        }
    }

    /** onResume(): the first resume after start opens the session. */
    public static void b() {
        record("onResume");
        if (sConfig != null && !sSessionTracked) {
            sSessionTracked = true;
            if (sConfig.sessionSuccessListener != null) {
                sConfig.sessionSuccessListener.a(new n("Session tracked", sConfig.adid()));
            }
        }
    }

    /** onPause(). */
    public static void c() {
        record("onPause");
    }

    private static void record(String line) {
        Log.i(TAG, line);
        recorded.add(line);
    }
}
