// Plain stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Holds no scopes here; Play services' default asks for the user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>(), false, null);

    final List<Scope> scopes;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(List<Scope> scopes, boolean email, String serverClientId) {
        this.scopes = scopes;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<>();
        private boolean email;
        private String serverClientId;

        public Builder() {}

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() { email = true; return this; }

        public Builder requestIdToken(String serverClientId) { this.serverClientId = serverClientId; return this; }

        /**
         * Adds nothing; Play services adds the profile scope.
         */
        public Builder requestProfile() { return this; }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(new ArrayList<>(scopes), email, serverClientId); }
    }
}
