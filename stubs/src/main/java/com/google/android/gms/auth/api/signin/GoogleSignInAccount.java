// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount: the one local account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import com.google.android.gms.common.api.Scope;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    /**
     * Every account here carries these fixed values; Play services gives the signed-in Google
     * user's.
     */
    static final String EMAIL = "user@localhost";

    final Set<Scope> grantedScopes = new HashSet<>();

    GoogleSignInAccount() {}

    public String getId() { return "local-user"; }

    public String getEmail() { return EMAIL; }

    public String getDisplayName() { return "Local User"; }

    public String getGivenName() { return "Local"; }

    public String getFamilyName() { return "User"; }

    public String getIdToken() { return "local-id-token"; }

    public Uri getPhotoUrl() { return null; }

    public Account getAccount() { return new Account(EMAIL, "com.google"); }

    public Set<Scope> getGrantedScopes() { return new HashSet<>(grantedScopes); }
}
