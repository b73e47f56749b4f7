// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn: one local account, signed
// in once a sign-in intent has returned a result, with the scopes asked for then.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String PREFS = "gms_signin_standin";

    static GoogleSignInClient pending;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) { return new GoogleSignInClient(context, options); }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("signedIn", false)) return null;
        GoogleSignInAccount account = new GoogleSignInAccount();
        for (String scope : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet("scopes", new HashSet<>())) {
            account.grantedScopes.add(new Scope(scope));
        }
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) return false;
        for (Scope s : scopes) if (!account.grantedScopes.contains(s)) return false;
        return true;
    }

    /** The account of a sign-in result; a missing result counts as cancelled (status 12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        if (pending != null) pending.signedIn();
        // Any non-null intent succeeds, and this account has no granted scopes; Play services
        // reads both from the intent.
        return Tasks.forResult(new GoogleSignInAccount());
    }

    public static void requestPermissions(android.app.Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
        // Ignores account and scopes, which Play services would request; only the options of the
        // last getSignInIntent call get granted.
        activity.startActivityForResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), requestCode);
    }

    static void setSignedIn(Context context, boolean signedIn, GoogleSignInOptions options) {
        Set<String> scopes = new HashSet<>();
        if (signedIn) for (Scope s : options.scopes) scopes.add(s.getScopeUri());
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("signedIn", signedIn).putStringSet("scopes", scopes).apply();
    }
}
