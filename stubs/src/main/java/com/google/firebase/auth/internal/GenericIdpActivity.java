// Plain stand-in for Firebase Auth's generic IdP activity: its shared callback slot.
package com.google.firebase.auth.internal;

public class GenericIdpActivity {
    public static Object r;
}
