/* Stand-in for the Facebook SDK's game request dialog (obfuscated name com.facebook.share.c.b_2). a(content)
   opens it: activity.startActivityForResult(Intent with action "com.pritatix.stub.REQUEST.facebook" and String
   extra "message", 64210). a(callbackManager, callback) registers the callback for that request code: RESULT_OK
   is success (result b_3), RESULT_OK with String extra "error" is an
   error with that message, any other result code is cancelled. */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e;
import com.facebook.g;
import com.facebook.share.b.d;

public class b_2 {
    public static final String ACTION_REQUEST = "com.pritatix.stub.REQUEST.facebook";
    public static final int REQUEST_CODE = 64210;

    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public void a(e callbackManager, g<b_3> callback) {
        callbackManager.registerDialog(REQUEST_CODE, callback, new b_3());
    }

    public void a(d content) {
        activity.startActivityForResult(new Intent(ACTION_REQUEST).putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    /** A game request's result. */
    public static class b_3 {
    }
}
