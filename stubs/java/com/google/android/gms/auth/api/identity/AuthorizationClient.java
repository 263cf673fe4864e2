// Stand-in for Google Identity Services' authorization client (play-services-auth, not served): the
// local account grants the requested scopes at once and gets a fresh access token, which the local
// Drive server stand-in accepts.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AuthorizationClient {
    /** Tokens given out so far; the Drive server stand-in accepts only these. */
    public static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());

    AuthorizationClient() {}

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        String token = "local-" + UUID.randomUUID();
        issuedTokens.add(token);
        return Tasks.forResult(new AuthorizationResult(token, request.scopes));
    }
}
