// Stand-in for Google Identity Services' authorization request (play-services-auth, not served).
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class AuthorizationRequest {
    final List<String> scopes = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final AuthorizationRequest request = new AuthorizationRequest();

        public Builder setRequestedScopes(List<Scope> scopes) {
            // These add to any earlier scopes, whereas the Play services setter replaces them.
            for (Scope scope : scopes) {
                request.scopes.add(scope.getScopeUri());
            }
            return this;
        }

        public AuthorizationRequest build() {
            return request;
        }
    }
}
