/*
 * Declares the native entry that receives display cutouts as parallel edge arrays, one index per
 * cutout up to count.
 */
package com.belrebex.nativeframework;

public abstract class FeralDisplayCutoutWatcherInterface {

    public FeralDisplayCutoutWatcherInterface() {}

    public FeralDisplayCutoutWatcherInterface(int i) {}

    public static native void nativeSetCutouts(int count, float[] lefts, float[] rights, float[] tops, float[] bottoms);

}
