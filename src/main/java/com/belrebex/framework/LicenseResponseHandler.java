/*
 * Holds the context of one license check and turns the server's reply into an allow or deny call
 * on the checker callback, with the policy making the decision.
 */
package com.belrebex.framework;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.NullDeviceLimiter;
import com.google.android.vending.licensing.ResponseData;

public final class LicenseResponseHandler {
    public final LicensePolicy policy;
    public final NullDeviceLimiter deviceLimiter;
    public final LicenseCheckerCallback callback;
    public final int nonce;
    public final String packageName;
    public final String versionCode;

    public LicenseResponseHandler(LicensePolicy policy, NullDeviceLimiter deviceLimiter, LicenseCheckerCallback callback, int nonce, String packageName, String versionCode) {
        this.policy = policy;
        this.deviceLimiter = deviceLimiter;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public final void denyAccess() {
        // Denies with a fixed code rather than a server response code, without consulting the
        // policy.
        callback.dontAllow(8119);
    }

    public final void handleResponse(int responseCode, ResponseData rawData) {
        // The response is given to the policy before allowAccess is queried, and the callback
        // receives the server's response code in both branches.
        policy.processServerResponse(responseCode, rawData);

        if (policy.allowAccess()) {
            callback.allow(responseCode);
        } else {
            callback.dontAllow(responseCode);
        }
    }
}
