/*
 * Stand-in for TapTap's user profile (com.taptap.sdk.Profile): the nickname given at the last
 * TapTap login in this process.
 */
package com.taptap.sdk;

public class Profile {

    private static Profile current;

    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
