/* Stand-in for the Facebook SDK's app invite dialog (obfuscated name com.facebook.share.c.a_2). a_2.e() (can
   show) is true. a(content) opens it: activity.startActivityForResult(Intent with action
   "com.pritatix.stub.INVITE.facebook" and String extras "appLinkUrl", "previewImageUrl", 64211).
   a(callbackManager, callback) registers the callback for that request code: RESULT_OK is success (result b_2), RESULT_OK with String extra "error" is an error with that message, any other
   result code is cancelled. */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.e;
import com.facebook.g;

public class a_2 {
    public static final String ACTION_INVITE = "com.pritatix.stub.INVITE.facebook";
    public static final int REQUEST_CODE = 64211;

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public static boolean e() {
        return true;
    }

    public void a(e callbackManager, g<b_2> callback) {
        callbackManager.registerDialog(REQUEST_CODE, callback, new b_2());
    }

    public void a(com.facebook.share.b.a_2 content) {
        Intent intent = new Intent(ACTION_INVITE)
                .putExtra("appLinkUrl", content.getAppLinkUrl())
                .putExtra("previewImageUrl", content.getPreviewImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** An app invite's result. */
    public static class b_2 {
    }
}
