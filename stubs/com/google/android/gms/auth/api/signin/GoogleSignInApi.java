/* Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms.auth.api.signin), reached as
   Auth.GoogleSignInApi: the sign-in Intent and its result are described in GoogleSignInAccount's top comment. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** Status code of a cancelled sign-in. */
    static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(GoogleSignInAccount.ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromResultIntent(data);
        if (account == null) return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        GoogleSignIn.lastAccount = account;
        return new GoogleSignInResult(account, new Status(0));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.lastAccount = null;
        return new PendingResult<>(new Status(0));
    }
}
