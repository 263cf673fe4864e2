/*
 * Receives thermal status changes from PowerManager and passes each status value unchanged to the
 * native handler through nativeThermalStatusChanged.
 */
package com.belrebex.framework;

import android.os.PowerManager;

import com.belrebex.nativeframework.FeralThermalStateHandlerInterface;

public final class ThermalStatusListener extends FeralThermalStateHandlerInterface implements PowerManager.OnThermalStatusChangedListener {
    public ThermalStatusListener() {
        super(0);
    }

    @Override
    public final void onThermalStatusChanged(int status) {
        nativeThermalStatusChanged(status);
    }
}
