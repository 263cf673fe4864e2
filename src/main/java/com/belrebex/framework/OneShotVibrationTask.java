package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.VibrationEffect;

/**
 * Plays a continuous vibration whose amplitude can be updated. run applies only the latest pending
 * value and skips repeats.
 */
public final class OneShotVibrationTask extends VibrationTimerTask {
    public int lastAmplitude;
    public final Object lock = new Object();
    public int pendingAmplitude = -1;

    public OneShotVibrationTask(VibratorController controller, AudioAttributes audioAttributes) {
        super(controller, audioAttributes);
    }

    @Override
    public final boolean cancel() {
        synchronized (this.lock) {
            // A pending 0 makes the next run stop the vibration.
            this.pendingAmplitude = 0;
        }
        return super.cancel();
    }

    @Override
    public final void run() {
        int pendingAmplitude;
        synchronized (this.lock) {
            pendingAmplitude = this.pendingAmplitude;
            // -1 means nothing new is pending, so the value is taken once and reset.
            if (pendingAmplitude >= 0) {
                this.pendingAmplitude = -1;
            } else {
                pendingAmplitude = -1;
            }
            this.lastRunTime = System.currentTimeMillis();
        }
        if (pendingAmplitude < 0 || pendingAmplitude == this.lastAmplitude) {
            return;
        }
        // The requested value is recorded, not the scaled one, so a repeat of it is skipped.
        int requestedAmplitude = pendingAmplitude;
        // Going from 0 to 0 needs no call, and lastAmplitude is still recorded.
        if (pendingAmplitude > 0 || this.lastAmplitude > 0) {
            VibrationEffect vibrationEffectCreateWaveform = null;
            // Amplitudes up to 32 count as silence and cancel the vibrator. In 33..63 the value is
            // scaled down toward zero, so 48 becomes (16/32)*48 = 24.
            if (pendingAmplitude > 32) {
                if (pendingAmplitude < 64) {
                    pendingAmplitude = (int) ((((pendingAmplitude - 32) / 32.0f) * pendingAmplitude));
                }
                if (this.useAmplitude || pendingAmplitude == 255) {
                    vibrationEffectCreateWaveform = VibrationEffect.createWaveform(new long[]{0, VibrationManager.period}, new int[]{pendingAmplitude, pendingAmplitude}, 0);
                } else {
                    // Emulate the amplitude with an on/off pulse of matching duty cycle at a random offset.
                    int period = VibrationManager.period;
                    // With a period of 100 and amplitude 51, the pulse is on for 20 ms and off for 80
                    // ms, starting at a random offset below 60 ms.
                    int onTime = (int) (period * (pendingAmplitude / 255.0f));
                    int offTime = period - onTime;
                    int offset = (int) Math.floor(Math.random() * offTime * 0.75);
                    vibrationEffectCreateWaveform = VibrationEffect.createWaveform(new long[]{0, offset, onTime, offTime - offset}, new int[]{0, 0, 255, 0}, 0);
                }
            }
            if (vibrationEffectCreateWaveform != null) {
                this.vibrator.vibrate(vibrationEffectCreateWaveform, this.audioAttributes);
            } else {
                this.vibrator.cancel();
            }
        }
        this.lastAmplitude = requestedAmplitude;
    }
}
