/*
 * Base TimerTask holding what a vibration task needs: the controller, its vibrator and the shared
 * audio attributes. Whether to use amplitude control is decided once, in the constructor. A null
 * controller gives a null vibrator and no amplitude control.
 */
package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.Vibrator;

import java.util.TimerTask;

public abstract class VibrationTimerTask extends TimerTask {

    public final AudioAttributes audioAttributes;

    public final VibratorController controller;

    public final Vibrator vibrator;

    public long lastRunTime;

    public final boolean useAmplitude;

    public VibrationTimerTask(VibratorController vibratorController, AudioAttributes audioAttributes) {
        this.controller = vibratorController;
        this.audioAttributes = audioAttributes;
        if (vibratorController != null) {
            this.vibrator = vibratorController.vibrator;
            boolean useAmplitude = false;
            // Amplitude control is used only when the hardware supports it and
            // VibrationManager.forceNoAmplitude is false when the task is created.
            if (vibratorController.hasAmplitudeControl && !VibrationManager.forceNoAmplitude) {
                useAmplitude = true;
            }
            this.useAmplitude = useAmplitude;
            return;
        }
        this.vibrator = null;
        this.useAmplitude = false;
    }
}
