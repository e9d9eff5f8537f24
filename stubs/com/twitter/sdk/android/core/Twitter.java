/* Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core.Twitter): nothing to set up, initialize does
   nothing. */
package com.twitter.sdk.android.core;

import android.content.Context;

public final class Twitter {
    private Twitter() {
    }

    public static void initialize(Context ctx) {
    }
}
