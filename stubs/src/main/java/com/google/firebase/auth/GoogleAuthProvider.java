// Plain stand-in for Firebase Auth: makes a credential from a Google sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Tokens ignored, unlike Firebase.
        return new AuthCredential();
    }
}
