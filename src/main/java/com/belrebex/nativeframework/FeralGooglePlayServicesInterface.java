/*
 * Abstract Play services connection that reports connection and Drive-access state, the
 * authorization result and the account identifier.
 */
package com.belrebex.nativeframework;

import com.google.android.gms.auth.api.identity.AuthorizationResult;

public abstract class FeralGooglePlayServicesInterface {

    public FeralGooglePlayServicesInterface() {}

    public FeralGooglePlayServicesInterface(int i) {}

    public abstract boolean hasDriveAccess();

    public abstract boolean isConnected();

    public abstract AuthorizationResult getAuthorizationData();

    public abstract String getAccountID();
}
