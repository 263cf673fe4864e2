/*
 * Wraps one device's Vibrator and reads its capabilities once, at construction. The timer and
 * pending one-shot task hold the vibration currently being played, and cancel clears both.
 */
package com.belrebex.framework;

import android.os.Vibrator;

import java.util.Timer;

public final class VibratorController {

    public final int deviceId;

    public final Vibrator vibrator;

    public final boolean hasVibrator;

    public final boolean hasAmplitudeControl;

    public Timer timer;

    public OneShotVibrationTask pendingTask;

    public VibratorController(int deviceId, Vibrator vibrator) {
        this.deviceId = deviceId;
        this.vibrator = vibrator;
        boolean vibratorPresent = vibrator.hasVibrator();
        this.hasVibrator = vibratorPresent;
        // Amplitude support is asked for only when a vibrator is present, so a device without one
        // reports false for both flags.
        this.hasAmplitudeControl = vibratorPresent && vibrator.hasAmplitudeControl();
    }

    public final void cancel() {
        Timer timer2 = this.timer;
        if (timer2 != null) {
            // The cancel runs on the timer's own thread as an immediate task. The fields are then
            // cleared, so a second cancel before a new timer is set does nothing.
            timer2.schedule(new CancelTimerTask(this, this.timer), 0L);
            this.timer = null;
            this.pendingTask = null;
        }
    }
}
