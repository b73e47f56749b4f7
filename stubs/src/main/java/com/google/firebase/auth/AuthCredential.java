// Plain stand-in for Firebase Auth: a sign-in credential.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
