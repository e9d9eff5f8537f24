/* Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): keeps the last account
   signed in (for this process) and reads sign-in results (see GoogleSignInAccount's top comment). */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /**
     * Context and options are ignored here, so every client behaves alike, whereas Google Sign-In
     * configures the client from the options given.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromResultIntent(data);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInApi.SIGN_IN_CANCELLED)));
        }
        lastAccount = account;
        return Tasks.forResult(account);
    }
}
