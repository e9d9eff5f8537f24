/* Stand-in for the Facebook SDK's login manager (LoginManager.getInstance() the instance).
   logInWithReadPermissions(activity, permissions) opens the sign-in: activity.startActivityForResult(Intent
   with action "com.pritatix.stub.SIGN_IN.facebook" and String-list extra "permissions", 64206).
   registerCallback(callbackManager, callback) registers the callback for that request code; the result Intent
   carries the account as String extras "id" (user id), "name", "email" (not used); the access token is issued
   for that id (ChannelToken). RESULT_OK with "id": success (Profile.getCurrentProfile() becomes id/name);
   RESULT_OK without them: error (message: extra "error" if given); any other result code: cancelled.
   logOut() signs out (the profile becomes null). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.pritatix.standin.ChannelToken;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_SIGN_IN = "com.pritatix.stub.SIGN_IN.facebook";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("id") == null) {
                callback.onError(new FacebookException(data == null || data.getStringExtra("error") == null ? "Login failed" : data.getStringExtra("error")));
            } else {
                Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("name")));
                callback.onSuccess(new LoginResult(new AccessToken(ChannelToken.issue(data.getStringExtra("id")), data.getStringExtra("id"))));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
