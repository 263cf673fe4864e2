package com.belrebex.framework;

import java.util.function.IntConsumer;

/**
 * Raises one amplitude entry in place, clamped to 255: 200 + 80 gives 255.
 */
public final class AmplitudeBoost implements IntConsumer {
    public final int boostAmount;
    public final WaveformVibrationTask owner;

    public AmplitudeBoost(WaveformVibrationTask waveformVibrationTask, int boostAmount) {
        this.owner = waveformVibrationTask;
        this.boostAmount = boostAmount;
    }

    @Override
    public final void accept(int i) {
        int[] amplitudes = this.owner.amplitudes;
        // Each index is written by just one task, which allows the parallel loop with no lock.
        amplitudes[i] = Math.min(amplitudes[i] + this.boostAmount, 255);
    }
}
