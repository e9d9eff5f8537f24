/* Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): the sign-in Intent
   (see GoogleSignInAccount's top comment) and a silent sign-in that answers the last signed-in account, or fails
   with status 4 (sign-in required) when there is none. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignInAccount.ACTION_SIGN_IN);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount == null) return Tasks.forException(new ApiException(new Status(4)));
        return Tasks.forResult(GoogleSignIn.lastAccount);
    }
}
