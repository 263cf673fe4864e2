/*
 * When run, it cancels its Timer so none of that timer's scheduled tasks run again, and then
 * cancels the vibrator.
 */
package com.belrebex.framework;

import java.util.Timer;

public final class CancelTimerTask extends VibrationTimerTask {
    public final Timer timer;

    public CancelTimerTask(VibratorController controller, Timer timer) {
        super(controller, null);
        this.timer = timer;
    }

    @Override
    public final void run() {
        this.timer.cancel();
        this.vibrator.cancel();
    }
}
