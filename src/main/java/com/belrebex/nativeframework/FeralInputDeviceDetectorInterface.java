/*
 * Abstract input-device tracker: subclasses switch event tracking and report mouse, keyboard and
 * gamepad connection, and static natives pass device arrivals, removals and initialisation into
 * native code.
 */
package com.belrebex.nativeframework;

import android.view.InputDevice;

public abstract class FeralInputDeviceDetectorInterface {

    public FeralInputDeviceDetectorInterface() {}

    public FeralInputDeviceDetectorInterface(int i) {}

    /**
     * @param active set tracking status for event capture
     */
    public abstract void setTrackingEnable(boolean active);

    public abstract boolean isMouseConnected();

    public abstract boolean isKeyboardConnected();

    public abstract boolean isGamepadConnected();

    /**
     * Passes a device's id, name, address, vendor and product ids, keyboard type and its motion
     * axis ranges.
     */
    public static native void nativeInputDeviceAdded(final int device, final String name, final String address, final int vendor, final int product, final int keyboard, final InputDevice.MotionRange[] ranges);

    public static native void nativeInputDeviceRemoved(final int device);

    public static native boolean nativeInitialise();

}
