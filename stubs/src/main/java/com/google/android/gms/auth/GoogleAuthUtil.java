// Plain stand-in for com.google.android.gms.auth.GoogleAuthUtil: OAuth tokens for the one local
// account of the Google Sign-In stand-in. A token is given only for the signed-in account and only
// for scopes it was granted at sign-in; otherwise the user must grant them (NeedPermission).
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    /** scope is "oauth2:" followed by space-separated scope URLs. */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        String[] urls = scope.replaceFirst("^oauth2:", "").trim().split("\\s+");
        for (String url : urls) {
            if (!GoogleSignIn.hasPermissions(account, new Scope(url))) {
                throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"));
            }
        }
        // Derived locally from a hash of account and scope; Play services fetches a real access
        // token.
        return "local-token." + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    /**
     * Does nothing here; Play services removes the token from its cache.
     */
    public static void clearToken(Context context, String token) {}
}
