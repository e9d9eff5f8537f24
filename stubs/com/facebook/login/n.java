/* Stand-in for the Facebook SDK's login manager (obfuscated name com.facebook.login.n, n.a() the instance).
   a(activity, permissions) opens the sign-in: activity.startActivityForResult(Intent with action
   "com.pritatix.stub.SIGN_IN.facebook" and String-list extra "permissions", 64206). a(callbackManager, callback)
   registers the callback for that request code; the result Intent carries the account as String extras
   "id" (user id), "name", "email" (not used); the access token is issued for that id (ChannelToken).
   RESULT_OK with "id": success (the profile w.a() becomes id/name); RESULT_OK without them: error
   (message: extra "error" if given); any other result code: cancelled. b() signs out (w.a() becomes null). */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;
import com.facebook.i;
import com.facebook.w;
import com.pritatix.standin.ChannelToken;

import java.util.ArrayList;
import java.util.Collection;

public class n {
    public static final String ACTION_SIGN_IN = "com.pritatix.stub.SIGN_IN.facebook";
    public static final int REQUEST_CODE = 64206;
    private static final n INSTANCE = new n();

    public static n a() {
        return INSTANCE;
    }

    public void a(e callbackManager, final g<p> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.a();
            } else if (data == null || data.getStringExtra("id") == null) {
                callback.a(new i(data == null || data.getStringExtra("error") == null ? "Login failed" : data.getStringExtra("error")));
            } else {
                w.setCurrentProfile(new w(data.getStringExtra("id"), data.getStringExtra("name")));
                callback.a(new p(new a_2(ChannelToken.issue(data.getStringExtra("id")), data.getStringExtra("id"))));
            }
        });
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void b() {
        w.setCurrentProfile(null);
    }
}
