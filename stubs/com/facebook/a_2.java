/* Stand-in for the Facebook SDK's access token (obfuscated name com.facebook.a_2): d() the token string,
   m() the user id. */
package com.facebook;

public class a_2 {
    private final String token;
    private final String userId;

    public a_2(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String d() {
        return token;
    }

    public String m() {
        return userId;
    }
}
