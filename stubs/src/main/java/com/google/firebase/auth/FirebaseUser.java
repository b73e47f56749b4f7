// Plain stand-in for Firebase Auth: the one local account, anonymous or named.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private static final String LOCAL_UID = "local-user";

    private final boolean anonymous;

    private FirebaseUser(boolean anonymous) {
        this.anonymous = anonymous;
    }

    static FirebaseUser anonymous() {
        return new FirebaseUser(true);
    }

    static FirebaseUser named() {
        return new FirebaseUser(false);
    }

    public String getUid() {
        // Anonymous and named accounts share this uid, but Firebase gives each account its own.
        return LOCAL_UID;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getEmail() {
        return anonymous ? null : "user@localhost";
    }

    public String getDisplayName() {
        return anonymous ? null : "Local User";
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
