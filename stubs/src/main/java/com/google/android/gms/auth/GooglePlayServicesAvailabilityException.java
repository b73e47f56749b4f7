// Plain stand-in for com.google.android.gms.auth.GooglePlayServicesAvailabilityException: Play
// services missing or outdated (never thrown by the stand-in GoogleAuthUtil).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() { return connectionStatusCode; }
}
