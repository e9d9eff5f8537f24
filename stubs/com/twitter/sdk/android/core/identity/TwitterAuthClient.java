/* Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity). authorize(activity,
   callback) opens the sign-in: activity.startActivityForResult(Intent with action
   "com.pritatix.stub.SIGN_IN.twitter", getRequestCode() = 140); onActivityResult hands the result to that
   callback. The result Intent carries the account as String extras "id" (numeric user id), "name" (user name),
   "email" (not used) and "secret" (OAuth token secret); the OAuth token is issued for that id (ChannelToken).
   RESULT_OK with a numeric "id": success; anything else (RESULT_CANCELED: the user cancelled):
   failure. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.standin.ChannelToken;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_SIGN_IN = "com.pritatix.stub.SIGN_IN.twitter";
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) return;
        Callback<TwitterSession> callback = pending;
        pending = null;
        String id = data == null ? null : data.getStringExtra("id");
        if (resultCode != Activity.RESULT_OK || id == null || !id.matches("\\d+")) {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_OK ? "Authorize failed." : "Authorize cancelled."));
            return;
        }
        TwitterAuthToken authToken = new TwitterAuthToken(ChannelToken.issue(id), data.getStringExtra("secret"));
        callback.success(new Result<>(new TwitterSession(authToken, Long.parseLong(id), data.getStringExtra("name"))));
    }
}
