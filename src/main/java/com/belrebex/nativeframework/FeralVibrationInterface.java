/*
 * Static bridge that drives vibration through the shared VibrationManager instance and its
 * per-device VibratorController objects. Each call looks up the controller for a device id and
 * returns quietly when the manager or controller is missing; the vibrate calls also need the
 * manager to be started. One-shot requests fold into a single repeating OneShotVibrationTask whose
 * amplitude only rises, and patterns are split so that they line up with the next run of the
 * pending task. Tasks run on a per-controller Timer that is created on first use, and global
 * settings are static fields written directly on VibrationManager.
 */
package com.belrebex.nativeframework;

import android.media.AudioAttributes;

import com.belrebex.framework.OneShotVibrationTask;
import com.belrebex.framework.VibrationManager;
import com.belrebex.framework.VibrationTimerTask;
import com.belrebex.framework.VibratorController;
import com.belrebex.framework.WaveformVibrationTask;

import java.util.Arrays;
import java.util.Timer;

public abstract class FeralVibrationInterface {

    public FeralVibrationInterface() {}

    public FeralVibrationInterface(int i) {}

    /**
     * When the pending task is already a one-shot, only its amplitude is raised. Otherwise a new
     * task is scheduled at once and recorded as pending. For example, strengths 80 then 50 leave
     * pendingAmplitude at 80.
     */
    public static void staticVibrate(int strength, int deviceId) {
        final VibrationManager manager = VibrationManager.instance;
        final VibratorController vibratorController = (manager != null) ? manager.getVibratorFor(deviceId) : null;

        // The controller check comes first, so the started check only runs when a manager was
        // found.
        if (vibratorController == null || !VibrationManager.instance.started) {
            return;
        }

        // No pending task, or one of another kind, yields null and so starts a fresh one-shot
        // task.
        OneShotVibrationTask task = (vibratorController.pendingTask instanceof OneShotVibrationTask)
                ? (OneShotVibrationTask) vibratorController.pendingTask : null;

        if (task == null) {
            // A new task starts at once and repeats every VibrationManager.period milliseconds
            // on the controller's timer.
            task = new OneShotVibrationTask(vibratorController, VibrationManager.instance.audioAttributes);

            // Only raise the amplitude, never lower it
            synchronized (task.lock) {
                if (strength > task.pendingAmplitude) {
                    task.pendingAmplitude = strength;
                }
            }

            final long time_ms = VibrationManager.period;
            // The timer is kept on the controller, so later tasks for the same device share its
            // one background thread.
            if (vibratorController.timer == null) {
                vibratorController.timer = new Timer("FeralVibration");
            }
            // Timer.schedule with a period repeats with fixed delay: first run immediately, then
            // each run about time_ms after the previous one starts.
            vibratorController.timer.schedule(task, 0L, time_ms);
            vibratorController.pendingTask = task;
        } else {
            // Same max rule, under the task's lock because the timer thread may already be running
            // the task.
            synchronized (task.lock) {
                if (strength > task.pendingAmplitude) {
                    task.pendingAmplitude = strength;
                }
            }
        }
    }

    /**
     * Plays a pattern where strength[i] lasts time_ms[i] ms. Entries that start before the pending
     * task's next run play once straight away, and the rest start at that run and repeat every
     * period.
     */
    public static void staticVibratePattern(int[] strength, long[] time_ms, int deviceId) {
        final VibrationManager manager = VibrationManager.instance;
        final VibratorController vibratorController = (manager != null) ? manager.getVibratorFor(deviceId) : null;

        if (vibratorController == null || !VibrationManager.instance.started) {
            return;
        }

        VibrationTimerTask task = vibratorController.pendingTask;
        long calculatedDelay = 0;
        if (task != null) {
            // Elapsed time is measured from task.lastRunTime; with a period of 100 and 40 ms elapsed,
            // calculatedDelay is 60.
            final long elapsedRunTime = System.currentTimeMillis() - task.lastRunTime;
            // If more than a period has elapsed the delay is negative, so the loop takes no
            // entries and the final schedule clamps the delay to 0.
            calculatedDelay = VibrationManager.period - elapsedRunTime;
        }

        // The first part holds the entries that start within calculatedDelay milliseconds. With no
        // pending task the delay is 0: there is no first part and the whole pattern starts at once
        // as the second part.
        int firstSegmentEndIndex = 0;
        // With time_ms {30, 30, 30} and a delay of 50, entries starting at 0 and 30 are taken and
        // the one at 60 is not, so the index ends at 2.
        for (long firstSegmentTime = 0; firstSegmentEndIndex < time_ms.length && firstSegmentTime < calculatedDelay; firstSegmentEndIndex++) {
            firstSegmentTime += time_ms[firstSegmentEndIndex];
        }
        final AudioAttributes audioAttributes = VibrationManager.instance.audioAttributes;
        if (firstSegmentEndIndex > 0) {
            final int[] firstAmplitudes = Arrays.copyOfRange(strength, 0, firstSegmentEndIndex);
            final long[] firsttimings = Arrays.copyOfRange(time_ms, 0, firstSegmentEndIndex);
            final WaveformVibrationTask first = new WaveformVibrationTask(vibratorController, audioAttributes, firstAmplitudes, firsttimings);
            if (vibratorController.timer == null) {
                vibratorController.timer = new Timer("FeralVibration");
            }
            vibratorController.timer.schedule(first, 0L);
        }

        // Counts the entries left after the first part; when the first part took all of them,
        // nothing more is scheduled.
        final int secondSegmentEndIndex = time_ms.length - firstSegmentEndIndex;
        if (secondSegmentEndIndex > 0) {
            final int[] secondAmplitudes = Arrays.copyOfRange(strength, firstSegmentEndIndex, strength.length);
            final long[] secondtimings   = Arrays.copyOfRange(time_ms,   firstSegmentEndIndex, time_ms.length);
            final WaveformVibrationTask second = new WaveformVibrationTask(vibratorController, audioAttributes, secondAmplitudes, secondtimings);
            final long period = VibrationManager.period;
            if (vibratorController.timer == null) {
                vibratorController.timer = new Timer("FeralVibration");
            }
            // The rest starts after calculatedDelay and repeats every
            // VibrationManager.period milliseconds.
            vibratorController.timer.schedule(second, Math.max(0L, calculatedDelay), period);
        }
    }

    /**
     * Unlike the vibrate calls, stopping does not require the manager to be started.
     */
    public static void staticStopVibrate(int deviceId) {
        final VibrationManager manager = VibrationManager.instance;
        if (manager == null) {
            return;
        }

        final VibratorController vibratorController = manager.getVibratorFor(deviceId);

        if (vibratorController == null) {
            return;
        }

        vibratorController.cancel();
    }

    public static void staticStopAllVibration() {
        VibrationManager.cancelAll();
    }

    /**
     * False when there is no manager or no controller for the id; otherwise the controller's own
     * flag.
     */
    public static boolean staticIsSupported(int deviceId) {
        final VibrationManager manager = VibrationManager.instance;
        final VibratorController vibratorController = (manager != null) ? manager.getVibratorFor(deviceId) : null;

        return (vibratorController != null) && vibratorController.hasVibrator;
    }

    public static boolean staticIsAmplitudeSupported(int deviceId) {
        final VibrationManager manager = VibrationManager.instance;
        final VibratorController vibratorController = (manager != null) ? manager.getVibratorFor(deviceId) : null;

        return (vibratorController != null) && vibratorController.hasAmplitudeControl;
    }

    public static void staticSetForceNoAmplitude(boolean setting) {
        VibrationManager.forceNoAmplitude = setting;
    }

    /**
     * Zero or negative values are ignored, so the previous period stays; tasks already scheduled
     * keep the period they were scheduled with.
     */
    public static void staticSetVibrationPeriod(int time_ms) {
        if (time_ms > 0) {
            VibrationManager.period = time_ms;
        }
    }

    public static void staticSetShouldFallbackToInternalDevice(boolean setting) {
        VibrationManager.fallbackToInternal = setting;
    }
}
