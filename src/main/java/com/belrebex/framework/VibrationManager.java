/*
 * Hands out one VibratorController per input device id, with id 0 as the built-in vibrator. The
 * constructor publishes itself in the static instance, which cancelAll reads. getVibratorFor
 * creates controllers for other devices on demand and caches them in the device map under
 * objectLock. The id and controller from the last lookup are remembered so that repeated calls for
 * that id skip the lock.
 */
package com.belrebex.framework;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Vibrator;
import android.view.InputDevice;

import com.belrebex.nativeframework.FeralVibrationInterface;

import java.util.HashMap;

public final class VibrationManager extends FeralVibrationInterface {

    public static VibrationManager instance;

    public static int period = 100;

    /**
     * VibrationTimerTask reads this at construction. While it is true, new tasks never use
     * amplitude control.
     */
    public static boolean forceNoAmplitude = true;

    /**
     * Maps boxed device ids to controllers. It is guarded by objectLock and holds no entry for id
     * 0.
     */
    public final HashMap devices = new HashMap();

    public final Object objectLock = new Object();

    public final VibratorController defaultController;

    /**
     * These two fields form the last-lookup cache. Once the fallback step below has run,
     * currentController may hold the default controller or null.
     */
    public int lastDeviceId;

    public VibratorController currentController;

    public final AudioAttributes audioAttributes;

    public boolean started;

    /**
     * Decides whether a device without a vibrator falls back to the built-in controller or gets
     * none.
     */
    public static boolean fallbackToInternal;

    public VibrationManager(HostActivity activity) {
        super(0);
        instance = this;
        // Device 0 is the vibrator from the activity's system vibrator service.
        this.defaultController = new VibratorController(0, (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        this.started = true;
        this.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_GAME).build();
    }

    public static void cancelAll() {
        VibrationManager vibrationManager = instance;
        if (vibrationManager != null) {
            synchronized (vibrationManager.objectLock) {
                instance.devices.forEach(new DispatchingConsumer(0));
            }
            // The built-in vibrator is not in the device map.
            vibrationManager.defaultController.cancel();
        }
    }

    public final VibratorController getVibratorFor(int deviceId) {
        VibratorController vibratorController;
        if (deviceId == 0) {
            return this.defaultController;
        }
        // On the fast path no lock is taken, and the cached result is returned as it is, including
        // a fallback default or a null.
        if (deviceId == this.lastDeviceId) {
            return this.currentController;
        }
        synchronized (this.objectLock) {
            vibratorController = (VibratorController) this.devices.get(deviceId);
            if (vibratorController != null) {
                this.currentController = vibratorController;
                this.lastDeviceId = deviceId;
            } else {
                // An id unknown to the map is resolved through InputDevice. If no device has that
                // id, nothing is cached and the method returns null.
                InputDevice device = InputDevice.getDevice(deviceId);
                if (device != null) {
                    vibratorController = new VibratorController(deviceId, device.getVibrator());
                } else {
                    vibratorController = null;
                }
                if (vibratorController != null) {
                    this.devices.put(deviceId, vibratorController);
                    this.currentController = vibratorController;
                    this.lastDeviceId = deviceId;
                }
            }
            VibratorController vibratorController2 = this.currentController;
            // A controller without a vibrator is swapped for the default one when
            // fallbackToInternal is set, otherwise cleared. A found device gets the swapped value,
            // as later calls do.
            if (vibratorController2 == null || !vibratorController2.hasVibrator) {
                if (fallbackToInternal) {
                    this.currentController = this.defaultController;
                } else {
                    this.currentController = null;
                }
            }
        }
        // Example: device 7 is found but has no vibrator. With fallbackToInternal false the method
        // returns null, and with it true it returns the built-in controller.
        return vibratorController != null ? this.currentController : null;
    }
}
