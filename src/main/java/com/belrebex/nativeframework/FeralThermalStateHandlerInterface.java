/*
 * Declares the native entry that receives thermal status changes as an int; the class itself holds
 * no state.
 */
package com.belrebex.nativeframework;

public abstract class FeralThermalStateHandlerInterface {

    public FeralThermalStateHandlerInterface() {}

    public FeralThermalStateHandlerInterface(int i) {}

    public static native void nativeThermalStatusChanged(int status);

}
