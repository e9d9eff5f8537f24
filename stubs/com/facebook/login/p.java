/* Stand-in for the Facebook SDK's login result (obfuscated name com.facebook.login.p): a() the access token. */
package com.facebook.login;

import com.facebook.a_2;

public class p {
    private final a_2 accessToken;

    public p(a_2 accessToken) {
        this.accessToken = accessToken;
    }

    public a_2 a() {
        return accessToken;
    }
}
