package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.VibrationEffect;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * Plays a timing/amplitude pattern in chunks of VibrationManager.period milliseconds. Each run
 * plays the next chunk.
 */
public final class WaveformVibrationTask extends VibrationTimerTask {
    public int[] amplitudes;
    public final Object lock = new Object();
    public long[] timings;

    public WaveformVibrationTask(VibratorController controller, AudioAttributes audioAttributes, int[] amplitudes, long[] timings) {
        super(controller, audioAttributes);
        this.amplitudes = amplitudes;
        this.timings = timings;
    }

    @Override
    public final void run() {
        synchronized (this.lock) {
            this.lastRunTime = System.currentTimeMillis();
        }

        long[] activeTimings = this.timings;
        int[] activeAmps;

        // Play at most one chunk per run, the entries that start within one period of
        // VibrationManager.period milliseconds; the remainder is kept for the next run.
        int chunkLength = 0;
        for (long chunkTime = 0; chunkLength < activeTimings.length && chunkTime < VibrationManager.period; chunkLength++) {
            chunkTime += activeTimings[chunkLength];
        }
        if (chunkLength < activeTimings.length) {
            // With a period of 100 and 250 entries of 1 ms, the chunks are 100, 100 and 50. The timer
            // is cancelled once the last chunk starts.
            activeTimings = Arrays.copyOfRange(activeTimings, 0, chunkLength);
            activeAmps = Arrays.copyOfRange(this.amplitudes, 0, chunkLength);

            this.timings = Arrays.copyOfRange(this.timings, chunkLength, this.timings.length);
            this.amplitudes = Arrays.copyOfRange(this.amplitudes, chunkLength, this.amplitudes.length);
        } else {
            activeAmps = this.amplitudes;
            cancel();
        }

        if (this.useAmplitude && !VibrationManager.forceNoAmplitude) {
            OneShotVibrationTask oneShot = this.controller.pendingTask;
            int lastAmp = (oneShot != null) ? oneShot.lastAmplitude : 0;
            if (lastAmp != 0) {
                // Adds the current one-shot amplitude on top of the pattern, so both effects stay
                // noticeable.
                IntStream.range(0, activeAmps.length).parallel().forEach(new AmplitudeBoost(activeAmps, lastAmp));
            }
        }

        VibrationEffect vibrationEffect = VibrationEffect.createWaveform(activeTimings, activeAmps, -1);
        this.vibrator.vibrate(vibrationEffect);
    }
}
