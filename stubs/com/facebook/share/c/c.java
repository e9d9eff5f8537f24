/* Stand-in for the Facebook SDK's share dialog (obfuscated name com.facebook.share.c.c). a(content) opens it:
   activity.startActivityForResult(Intent with action "com.pritatix.stub.SHARE.facebook" and String extras
   "type" ("link", "photo", "video") and "url" (see the contents in com.facebook.share.b), 64207).
   a(callbackManager, callback) registers the callback for that request code: RESULT_OK is success,
   RESULT_OK with String extra "error" is an error with that message, any other
   result code is cancelled. c.a(contentClass) (can show) is true: every content type can be shown. */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e;
import com.facebook.g;
import com.facebook.share.b.f;

public class c {
    public static final String ACTION_SHARE = "com.pritatix.stub.SHARE.facebook";
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public c(Activity activity) {
        this.activity = activity;
    }

    public static boolean a(Class<? extends f> contentType) {
        return true;
    }

    public void a(e callbackManager, g<com.facebook.share.a_2.a_3> callback) {
        callbackManager.registerDialog(REQUEST_CODE, callback, new com.facebook.share.a_2.a_3());
    }

    public void a(f content) {
        Intent intent = new Intent(ACTION_SHARE);
        content.putExtras(intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
