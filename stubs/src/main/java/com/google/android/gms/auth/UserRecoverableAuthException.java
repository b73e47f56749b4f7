// Plain stand-in for com.google.android.gms.auth.UserRecoverableAuthException: the user must grant
// access first; the intent is the sign-in screen that asks.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() { return intent == null ? null : new Intent(intent); }
}
