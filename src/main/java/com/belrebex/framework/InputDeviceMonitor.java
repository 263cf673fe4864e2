/*
 * Tracks attached input devices, sorts each one into a mouse, keyboard or gamepad list and reports
 * additions and removals to native code. Platform callbacks arrive through the InputDeviceListener
 * methods. A new device is only queued in pendingDeviceIds and handed to a task run 250 ms later,
 * while a change triggers a full rescan followed by reclassification and moving the device between
 * lists. List edits from those callbacks happen under the static deviceLock, and each callback
 * does nothing when native initialisation failed. Mouse and keyboard changes also reach the
 * activities held in mouseActivity and keyboardActivity when those are set.
 */
package com.belrebex.framework;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;

import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.FeralInputDeviceDetectorInterface;
import com.belrebex.nativeframework.types.CursorIcon;

import app.activity.ActivityTask;
import executor.BackgroundExecutor;
import ui.UiRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class InputDeviceMonitor extends FeralInputDeviceDetectorInterface implements InputManager.InputDeviceListener {
    /**
     * Static, so it is shared by every monitor instance; rescanDevices and the three listener
     * callbacks lock on it, and onInputDeviceChanged re-enters it when it calls rescanDevices.
     */
    public static final Object deviceLock = new Object();

    /**
     * Results returned by classifyDevice; NONE means the device goes into no list.
     */
    private static final int DEVICE_TYPE_OVERRIDE_NONE = 0;
    private static final int DEVICE_TYPE_OVERRIDE_GAMEPAD = 1;
    private static final int DEVICE_TYPE_OVERRIDE_MOUSE = 2;
    private static final int DEVICE_TYPE_OVERRIDE_KEYBOARD = 3;

    /**
     * Delay between a device-added callback and the scheduled task that handles it.
     */
    private static final int DELAY_DEVICE_ADDED_MS = 250;

    public final InputManager inputManager;
    /**
     * Ids that rescanDevices found already known and still attached; onInputDeviceRemoved reports
     * a removal only for ids found here.
     */
    public final ArrayList<Integer> knownDeviceIds;
    public final ArrayList<Integer> mouseDeviceIds;
    public final ArrayList<Integer> keyboardDeviceIds;
    public final ArrayList<Integer> gamepadDeviceIds;
    public final HostActivity activity;
    public final boolean nativeReady;

    public final BackgroundExecutor scheduler;
    /**
     * Ids whose add task has been scheduled; while an id is here, change events for it are ignored
     * and a removal only drops it, without telling native code.
     */
    public final ArrayList<Integer> pendingDeviceIds;
    /**
     * Exact device names mapped to a forced class, checked before any source-bit test in
     * classifyDevice; entries mapped to NONE keep those devices out of every list.
     */
    public final HashMap<String, Integer> deviceTypeOverrides;
    public boolean startupDone = false;
    public boolean trackingEnabled = true;
    public boolean trackingPaused = false;

    public VibrationManager vibrationManager;
    public HostActivity mouseActivity;
    public HostActivity keyboardActivity;

    public InputDeviceMonitor(HostActivity activity) {
        super(0);
        this.activity = activity;
        inputManager = (InputManager)activity.getSystemService(Context.INPUT_SERVICE);
        knownDeviceIds = new ArrayList<>();
        mouseDeviceIds = new ArrayList<>();
        keyboardDeviceIds = new ArrayList<>();
        gamepadDeviceIds = new ArrayList<>();

        scheduler = new BackgroundExecutor(Executors.newSingleThreadScheduledExecutor());
        pendingDeviceIds = new ArrayList<>();
        deviceTypeOverrides = new HashMap<>();
        deviceTypeOverrides.put(
                "uinput-fpc",
                DEVICE_TYPE_OVERRIDE_NONE
        );
        deviceTypeOverrides.put(
                "qbt_key_input",
                DEVICE_TYPE_OVERRIDE_NONE
        );
        deviceTypeOverrides.put(
                "hid-over-i2c 04F3:31A8 P11 Pro Gen2 TouchPad Touchpad",
                DEVICE_TYPE_OVERRIDE_NONE
        );
        deviceTypeOverrides.put(
                "uinput-goodixfp",
                DEVICE_TYPE_OVERRIDE_NONE
        );
        deviceTypeOverrides.put(
                "Microsoft Microsoft\u00AE SideWinder\u2122 X3 Mouse Consumer Control",
                DEVICE_TYPE_OVERRIDE_MOUSE
        );
        deviceTypeOverrides.put(
                "Microsoft Microsoft\u00AE SideWinder\u2122 X3 Mouse",
                DEVICE_TYPE_OVERRIDE_MOUSE
        );
        deviceTypeOverrides.put(
                "OPPO Smart Touchpad",
                DEVICE_TYPE_OVERRIDE_NONE
        );
        deviceTypeOverrides.put(
                "Razer Razer Abyssus V2 Keyboard",
                DEVICE_TYPE_OVERRIDE_MOUSE
        );
        deviceTypeOverrides.put(
                "Razer Razer Abyssus V2",
                DEVICE_TYPE_OVERRIDE_MOUSE
        );

        // If native initialisation fails, every listener callback below returns at once and
        // setTrackingEnable can never turn tracking on.
        nativeReady = FeralInputDeviceDetectorInterface.nativeInitialise();
    }

    /**
     * Skips ids already listed or unknown to the InputManager; gamepads are the only type whose
     * motion ranges are sent to native code.
     */
    public final void addGamepad(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        if (!gamepadDeviceIds.contains(deviceId) && device != null) {
            gamepadDeviceIds.add(deviceId);
            nativeInputDeviceAdded(deviceId, "g", device.getName(), device.getVendorId(), device.getProductId(), device.getKeyboardType(), device.getMotionRanges().toArray(new InputDevice.MotionRange[0]));
        }
    }

    public final void addKeyboard(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        if (!keyboardDeviceIds.contains(deviceId) && device != null) {
            keyboardDeviceIds.add(deviceId);

            // Unlike mice, native code is told about every keyboard that connects, not just the
            // first.
            if (keyboardActivity != null) {
                FeralGameActivityInterface.nativeOnKeyboardConnected();
            }

            nativeInputDeviceAdded(deviceId, "k", device.getName(), device.getVendorId(), device.getProductId(), device.getKeyboardType(), null);
        }
    }

    public final void addMouse(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        if (!mouseDeviceIds.contains(deviceId) && device != null) {
            mouseDeviceIds.add(deviceId);

            if (mouseActivity != null) {
                // A size of 1 after the add means this is the first mouse, so the cursor icon is
                // reapplied and native code is notified once per change from no mice to some.
                if (mouseDeviceIds.size() == 1) {
                    CursorIcon cursorIcon = mouseActivity.cursorIcon;
                    if (cursorIcon != null) {
                        mouseActivity.setCursorIcon(cursorIcon);
                    }
                    FeralGameActivityInterface.nativeOnMouseConnected();
                }
            }

            // The keyboard-type argument carries a flag here: 0 for a device with the full mouse
            // source bits, 1 otherwise, such as a device reporting only relative mouse input.
            boolean isMouseSource = ((device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE);
            nativeInputDeviceAdded(deviceId, "m", device.getName(), device.getVendorId(), device.getProductId(), isMouseSource ? 0 : 1, null);
        }
    }

    /**
     * Returns NONE for unknown devices and those with vendor id 0. A name override wins outright;
     * otherwise the mouse test runs first, so a device with both mouse and keyboard sources
     * becomes a mouse. Example: a device with the gamepad and joystick sources and a
     * NON_ALPHABETIC keyboard type fails the mouse and keyboard tests and becomes a gamepad.
     */
    public final int classifyDevice(int deviceId) {
        InputDevice device = inputManager.getInputDevice(deviceId);
        int deviceTypeOverride = DEVICE_TYPE_OVERRIDE_NONE;
        if (device != null && device.getVendorId() != 0) {
            int sources = device.getSources();

            if (deviceTypeOverrides.containsKey(device.getName())) {
                deviceTypeOverride = deviceTypeOverrides.get(device.getName());
            } else {
                if (((sources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE ||
                        (sources & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE) &&
                        ((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) &&
                        ((sources & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN)) {
                    // Looks like a mouse
                    deviceTypeOverride = DEVICE_TYPE_OVERRIDE_MOUSE;
                } else {
                    int keyboardType = device.getKeyboardType();

                    // The keyboard test needs any keyboard source bit plus a FULL, ALPHA or
                    // PREDICTIVE keyboard type, so a NON_ALPHABETIC device is never classed as a
                    // keyboard.
                    if (((sources & InputDevice.SOURCE_KEYBOARD) != 0) &&
                            ((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) &&
                            ((sources & InputDevice.SOURCE_TOUCHSCREEN) != InputDevice.SOURCE_TOUCHSCREEN) &&
                            (keyboardType == KeyCharacterMap.FULL || keyboardType == KeyCharacterMap.ALPHA || keyboardType == KeyCharacterMap.PREDICTIVE)) {
                        deviceTypeOverride = DEVICE_TYPE_OVERRIDE_KEYBOARD;
                    } else if ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD &&
                            (sources & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 &&
                            (keyboardType != KeyCharacterMap.FULL && keyboardType != KeyCharacterMap.ALPHA)) {
                        // A gamepad must report the full gamepad source and the joystick class and
                        // must not have a FULL or ALPHA keyboard type; a device failing all three
                        // tests stays NONE.
                        deviceTypeOverride = DEVICE_TYPE_OVERRIDE_GAMEPAD;
                    }
                }
            }

            if (deviceTypeOverride != DEVICE_TYPE_OVERRIDE_NONE) {
                device.getName();
                Integer.toHexString(sources);
                device.getVendorId();
                device.getProductId();
            }
        }

        return deviceTypeOverride;
    }

    public final void removeGamepad(int deviceId) {
        // indexOf then remove(int) removes by position; passing the int id straight to remove
        // would treat it as an index.
        int index = gamepadDeviceIds.indexOf(deviceId);
        if (index >= 0) {
            gamepadDeviceIds.remove(index);

            if (vibrationManager != null) {
                // Clears the vibration manager's current target if it was this device, then
                // removes and cancels this device's controller while holding the manager's lock.
                if (vibrationManager.lastDeviceId == deviceId) {
                    vibrationManager.lastDeviceId = 0;
                    vibrationManager.currentController = null;
                }
                synchronized (vibrationManager.objectLock) {
                    VibratorController vibrator = (VibratorController) vibrationManager.devices.remove(Integer.valueOf(deviceId));
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                }
            }

            nativeInputDeviceRemoved(deviceId);
        }
    }

    public final void removeKeyboard(int deviceId) {
        int index = keyboardDeviceIds.indexOf(deviceId);
        if (index >= 0) {
            keyboardDeviceIds.remove(index);

            if (keyboardActivity != null) {
                // Keyboard disconnects are reported on every removal, whereas mouse disconnects
                // wait until the last mouse is gone.
                FeralGameActivityInterface.nativeOnKeyboardDisconnected();
            }

            nativeInputDeviceRemoved(deviceId);
        }
    }

    public final void removeMouse(int deviceId) {
        int index = mouseDeviceIds.indexOf(deviceId);
        if (index >= 0) {
            mouseDeviceIds.remove(index);

            // Only removing the last mouse runs the activity task and the native disconnect,
            // mirroring the first-mouse check in addMouse.
            if (mouseActivity != null && mouseDeviceIds.isEmpty()) {
                mouseActivity.runWhenResumed(true, new ActivityTask(mouseActivity, 13));
                FeralGameActivityInterface.nativeOnMouseDisconnected();
            }

            nativeInputDeviceRemoved(deviceId);
        }
    }

    /**
     * Diffs the system's device ids against knownDeviceIds. Example: known [3, 5] and system [5,
     * 7] gives copy [3, -1] and known [5], sends 7 to onInputDeviceAdded, and leaves 3 to be taken
     * out of every type list.
     */
    public final void rescanDevices() {
        synchronized (deviceLock) {

            int[] deviceIds = inputManager.getInputDeviceIds();
            ArrayList<Integer> current = new ArrayList<>(knownDeviceIds);

            knownDeviceIds.clear();
            for (int deviceId : deviceIds) {
                // Skip devices that report no vendor ID
                InputDevice currentDevice = inputManager.getInputDevice(deviceId);
                // Only devices that exist and report vendor id 0 are skipped; an id whose lookup
                // returns null is still diffed.
                if (currentDevice != null && currentDevice.getVendorId() == 0) {
                    continue;
                }

                int index = current.indexOf(deviceId);
                if (index < 0) {
                    // New ids are not put in knownDeviceIds here; they take the delayed add path
                    // instead.
                    onInputDeviceAdded(deviceId);
                } else {
                    // -1 marks the copy entry as matched, so the loop below only sees ids that
                    // disappeared.
                    current.set(index, -1);
                    knownDeviceIds.add(deviceId);
                }
            }

            for (int deviceId : current) {
                if (deviceId >= 0) {
                    // It also leaves its type list, whose removal reports it to native code.
                    removeMouse(deviceId);
                    removeKeyboard(deviceId);
                    removeGamepad(deviceId);
                }
            }
        }
    }

    @Override
    public final boolean isGamepadConnected() {
        return !gamepadDeviceIds.isEmpty();
    }

    @Override
    public final boolean isKeyboardConnected() {
        return !keyboardDeviceIds.isEmpty();
    }

    @Override
    public final boolean isMouseConnected() {
        return !mouseDeviceIds.isEmpty();
    }

    @Override
    public final void onInputDeviceAdded(int deviceId) {
        if (nativeReady) {
            synchronized (deviceLock) {
                // The id is recorded as pending before scheduling, so change and removal events
                // arriving within the 250 ms delay see it.
                pendingDeviceIds.add(deviceId);
                scheduler.schedule(
                        new BillingRunnable(deviceId, 2, this),
                        DELAY_DEVICE_ADDED_MS,
                        0,
                        TimeUnit.MILLISECONDS
                );
            }
        }
    }

    @Override
    public final void onInputDeviceChanged(int deviceId) {
        if (nativeReady) {
            synchronized (deviceLock) {
                // Changes for pending ids are ignored because their delayed add task has not run
                // yet.
                if (!pendingDeviceIds.contains(deviceId)) {
                    rescanDevices();
                    int deviceType = classifyDevice(deviceId);

                    // Every removal comes before the add, so a device that changes type is
                    // reported removed from its old list before it is added to the new one.
                    if (deviceType != DEVICE_TYPE_OVERRIDE_GAMEPAD) {
                        removeGamepad(deviceId);
                    }

                    if (deviceType != DEVICE_TYPE_OVERRIDE_MOUSE) {
                        removeMouse(deviceId);
                    }

                    if (deviceType != DEVICE_TYPE_OVERRIDE_KEYBOARD) {
                        removeKeyboard(deviceId);
                    }

                    if (deviceType == DEVICE_TYPE_OVERRIDE_GAMEPAD) {
                        addGamepad(deviceId);
                    } else if (deviceType == DEVICE_TYPE_OVERRIDE_MOUSE) {
                        addMouse(deviceId);
                    } else if (deviceType == DEVICE_TYPE_OVERRIDE_KEYBOARD) {
                        addKeyboard(deviceId);
                    }
                }
            }
        }
    }

    @Override
    public final void onInputDeviceRemoved(int deviceId) {
        if (nativeReady) {
            synchronized (deviceLock) {
                // A device removed before its add task ran was never reported, so it is only
                // dropped from the pending list.
                int index = pendingDeviceIds.indexOf(deviceId);

                if (index >= 0) {
                    pendingDeviceIds.remove(index);
                } else {
                    // Ids that are neither pending nor in knownDeviceIds are ignored.
                    index = knownDeviceIds.indexOf(deviceId);
                    if (index >= 0) {
                        knownDeviceIds.remove(index);
                        removeMouse(deviceId);
                        removeKeyboard(deviceId);
                        removeGamepad(deviceId);
                    }
                }
            }
        }
    }

    @Override
    public final void setTrackingEnable(boolean enable) {
        // Tracking is on only if the caller asks for it, native init succeeded and tracking is not
        // paused; for example, enable true while paused stores false.
        trackingEnabled = enable & nativeReady & !trackingPaused;

        if (nativeReady) {
            activity.runOnUiThread(new UiRunnable(this, 14));
        }
    }
}
