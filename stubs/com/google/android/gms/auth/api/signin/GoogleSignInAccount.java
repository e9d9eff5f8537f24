/* Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the signed-in
   account, read from the sign-in activity's result Intent.

   Sign-in (Auth.GoogleSignInApi.getSignInIntent, GoogleSignInClient.getSignInIntent) starts an Intent with action
   "com.pritatix.stub.SIGN_IN.google"; the result Intent handed back to onActivityResult carries the account as
   String extras: "id" (Google account id, required), "name" (display name); the ID token is issued
   for that id (ChannelToken).
   RESULT_CANCELED with no Intent, or a result without "id", is a cancelled sign-in. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.pritatix.standin.ChannelToken;

public class GoogleSignInAccount {
    public static final String ACTION_SIGN_IN = "com.pritatix.stub.SIGN_IN.google";

    private final String id;
    private final String displayName;
    private final String idToken;

    private GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    /** The account a sign-in result Intent carries, or null for a cancelled sign-in. */
    static GoogleSignInAccount fromResultIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) return null;
        return new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                ChannelToken.issue(data.getStringExtra("id")));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
