/* Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core.Twitter): nothing to set up, initialize only
   keeps the application context. */
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    private static Context context;

    private Twitter() {
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
