// Stand-in for Google Identity Services' authorization result (play-services-auth, not served).
package com.google.android.gms.auth.api.identity;

import java.util.List;

public final class AuthorizationResult {
    private final String accessToken;
    private final List<String> grantedScopes;
    private final String serverAuthCode;

    AuthorizationResult(String accessToken, List<String> grantedScopes, String serverAuthCode) {
        this.accessToken = accessToken;
        this.grantedScopes = grantedScopes;
        this.serverAuthCode = serverAuthCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Set when offline access was asked for a server client id. */
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public List<String> getGrantedScopes() {
        return grantedScopes;
    }
}
