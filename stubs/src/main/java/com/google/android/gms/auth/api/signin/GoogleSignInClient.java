// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient: the sign-in intent
// and sign-out of the one local account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /** The sign-in screen's intent; the result it answers with (RESULT_OK) signs the local account in. */
    public Intent getSignInIntent() {
        // When a result arrives, only the latest client's options are saved.
        GoogleSignIn.pending = this;
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("scopes", options.scopes.size());
        return intent;
    }

    void signedIn() { GoogleSignIn.setSignedIn(context, true, options); }

    /** Completes later on the main thread, as the service's answer does. */
    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(context, false, options);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> done.setResult(null));
        return done.getTask();
    }

    /**
     * Same as signOut here; Play services also revokes the app's granted scopes with Google.
     */
    public Task<Void> revokeAccess() { return signOut(); }
}
