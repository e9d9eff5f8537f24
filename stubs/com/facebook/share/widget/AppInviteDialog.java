/* Stand-in for the Facebook SDK's app invite dialog. AppInviteDialog.canShow() is true. show(content) opens it:
   activity.startActivityForResult(Intent with action "com.pritatix.stub.INVITE.facebook" and String extras
   "appLinkUrl", "previewImageUrl", 64211). registerCallback(callbackManager, callback) registers the callback
   for that request code: RESULT_OK is success (an AppInviteDialog.Result), RESULT_OK with String extra "error"
   is an error with that message, any other result code is cancelled. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String ACTION_INVITE = "com.pritatix.stub.INVITE.facebook";
    public static final int REQUEST_CODE = 64211;

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerDialog(REQUEST_CODE, callback, new Result());
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(ACTION_INVITE)
                .putExtra("appLinkUrl", content.getApplinkUrl())
                .putExtra("previewImageUrl", content.getPreviewImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** An app invite's result. */
    public static class Result {
    }
}
