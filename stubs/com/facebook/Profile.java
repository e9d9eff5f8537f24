/* Stand-in for the Facebook SDK's profile: Profile.getCurrentProfile() the signed-in user's profile (null when
   signed out, kept for this process), getName() the user's name. */
package com.facebook;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Set by the login manager on sign-in and sign-out. */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
