/*
 * Stand-in for the sign-in services' tokens (Google ID token, Facebook access token, Twitter OAuth token):
 * the sign-in stand-ins issue one for the user that signed in, and the server stand-in reads that user's id
 * back from it, as a real server reads an ID token's subject or looks a token up at the channel.
 * Form: base64url(user id) "." random hex.
 */
package com.pritatix.standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public final class ChannelToken {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ChannelToken() {
    }

    public static String issue(String userId) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(userId.getBytes(StandardCharsets.UTF_8))
                + "." + Long.toHexString(RANDOM.nextLong());
    }

    /** The user id a token was issued for, or null when it is not such a token. */
    public static String userId(String token) {
        int dot = token == null ? -1 : token.indexOf('.');
        if (dot <= 0) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
