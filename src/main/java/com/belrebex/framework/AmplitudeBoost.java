/*
 * Adds a fixed boost to one amplitude entry, capped at 255; WaveformVibrationTask applies it in
 * parallel over each index of a chunk.
 */
package com.belrebex.framework;

import java.util.function.IntConsumer;

public final class AmplitudeBoost implements IntConsumer {
    public final int boostAmount;
    public final int[] amplitudes;

    public AmplitudeBoost(int[] amplitudes, int boostAmount) {
        this.amplitudes = amplitudes;
        this.boostAmount = boostAmount;
    }

    @Override
    public final void accept(int i) {
        amplitudes[i] = Math.min(amplitudes[i] + this.boostAmount, 255);
    }
}
