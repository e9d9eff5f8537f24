/* Stand-in for the Facebook SDK's share dialog. show(content) opens it:
   activity.startActivityForResult(Intent with action "com.pritatix.stub.SHARE.facebook" and String extras
   "type" ("link", "photo", "video") and "url" (see the contents in com.facebook.share.model), 64207).
   registerCallback(callbackManager, callback) registers the callback for that request code: RESULT_OK is
   success, RESULT_OK with String extra "error" is an error with that message, any other result code is
   cancelled. ShareDialog.canShow(contentClass) is true: every content type can be shown. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.pritatix.stub.SHARE.facebook";
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerDialog(REQUEST_CODE, callback, new Sharer.Result());
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        content.putExtras(intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
