/* Stand-in for the Facebook SDK's profile (obfuscated name com.facebook.w): w.a() the signed-in user's profile
   (null when signed out, kept for this process), c() the user's name. */
package com.facebook;

public class w {
    private static w current;

    private final String id;
    private final String name;

    public w(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static w a() {
        return current;
    }

    /** Stand-in's own: set by the login manager on sign-in and sign-out. */
    public static void setCurrentProfile(w profile) {
        current = profile;
    }

    public String c() {
        return name;
    }
}
