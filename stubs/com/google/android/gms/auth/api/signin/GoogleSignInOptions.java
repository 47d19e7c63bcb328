/*
 * Stand-in for Google Sign-In's options (play-services-auth is served only as an AAR whose
 * dependencies don't resolve): the builder records what was requested.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Empty in this stub; the library's games default already requests the games scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

    final List<Scope> mScopes = new ArrayList<Scope>();
    boolean mIdRequested;
    String mIdTokenClientId;
    String mServerClientId;
    boolean mOfflineAccess;

    private GoogleSignInOptions(GoogleSignInOptions from) {
        if (from != null) {
            mScopes.addAll(from.mScopes);
            mIdRequested = from.mIdRequested;
            mIdTokenClientId = from.mIdTokenClientId;
            mServerClientId = from.mServerClientId;
            mOfflineAccess = from.mOfflineAccess;
        }
    }

    public static final class Builder {
        private final GoogleSignInOptions mOptions;

        public Builder(GoogleSignInOptions options) {
            mOptions = new GoogleSignInOptions(options);
        }

        public Builder requestScopes(Scope scope) {
            mOptions.mScopes.add(scope);
            return this;
        }

        public Builder requestId() {
            mOptions.mIdRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mOptions.mIdTokenClientId = serverClientId;
            return this;
        }

        /**
         * The stub accepts any id and lets a later one replace it; the library rejects an empty id
         * or a second, different one.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            mOptions.mServerClientId = serverClientId;
            mOptions.mOfflineAccess = forceCodeForRefreshToken;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mOptions);
        }
    }
}
