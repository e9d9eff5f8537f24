/* Stand-in for the Adjust SDK's config (obfuscated name com.a.a.g = AdjustConfig): app token, environment,
   log level, send-in-background flag and the four tracking listeners. */
package com.a.a;

import android.content.Context;
import android.provider.Settings;

public class g {
    final Context context;
    final String appToken;
    final String environment;
    boolean sendInBackground;
    ag logLevel = ag.INFO;
    am eventSuccessListener;
    al eventFailureListener;
    ao sessionSuccessListener;
    an sessionFailureListener;

    public g(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    /** setSendInBackground. */
    public void a(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    /** setLogLevel. */
    public void a(ag logLevel) {
        this.logLevel = logLevel;
    }

    /** setOnEventTrackingSucceededListener. */
    public void a(am listener) {
        eventSuccessListener = listener;
    }

    /** setOnEventTrackingFailedListener. */
    public void a(al listener) {
        eventFailureListener = listener;
    }

    /** setOnSessionTrackingSucceededListener. */
    public void a(ao listener) {
        sessionSuccessListener = listener;
    }

    /** setOnSessionTrackingFailedListener. */
    public void a(an listener) {
        sessionFailureListener = listener;
    }

    /** The device id the answers carry: the device's Android id. */
    String adid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
