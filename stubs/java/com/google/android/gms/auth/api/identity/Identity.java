// Stand-in for Google Identity Services' entry point (com.google.android.gms:play-services-auth,
// not served).
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {
    private Identity() {}

    public static AuthorizationClient getAuthorizationClient(Activity activity) {
        return new AuthorizationClient();
    }
}
