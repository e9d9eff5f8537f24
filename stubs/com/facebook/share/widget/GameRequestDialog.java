/* Stand-in for the Facebook SDK's game request dialog. show(content) opens it:
   activity.startActivityForResult(Intent with action "com.pritatix.stub.REQUEST.facebook" and String extra
   "message", 64210). registerCallback(callbackManager, callback) registers the callback for that request code:
   RESULT_OK is success (a GameRequestDialog.Result), RESULT_OK with String extra "error" is an error with that
   message, any other result code is cancelled. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final String ACTION_REQUEST = "com.pritatix.stub.REQUEST.facebook";
    public static final int REQUEST_CODE = 64210;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerDialog(REQUEST_CODE, callback, new Result());
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(ACTION_REQUEST).putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    /** A game request's result. */
    public static class Result {
    }
}
