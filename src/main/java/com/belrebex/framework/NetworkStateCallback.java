/*
 * Forwards network availability to native code: true when a network becomes available and false
 * when one is lost, each after the default callback handling runs.
 */
package com.belrebex.framework;

import android.net.ConnectivityManager;
import android.net.Network;

import com.belrebex.nativeframework.FeralGameActivityInterface;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        FeralGameActivityInterface.nativeNetworkConfigurationChanged(true);
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        FeralGameActivityInterface.nativeNetworkConfigurationChanged(false);
    }
}
