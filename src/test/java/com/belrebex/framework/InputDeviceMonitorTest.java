/*
 * Checks how InputDeviceMonitor classifies input devices and reports them to the engine as they
 * are added, changed, removed, or missed while tracking is off. Devices are registered with
 * Robolectric's input manager, and the monitor's callbacks are then called directly. Added devices
 * are handled after a delay, so tests sleep past it before reading EngineStandIn's recorded calls.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InputDeviceMonitorTest {
    private MainActivity activity;
    /**
     * The activity's detector, cast so the tests can call its callbacks and read its flags.
     */
    private InputDeviceMonitor monitor;

    @Before
    public void start() {
        EngineStandIn.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        monitor = (InputDeviceMonitor) activity.getInputDeviceDetector();
    }

    private InputDevice add(int id, String name, int vendor, int sources, int keyboardType) {
        // Every device gets product id 2 and one X-axis motion range. The vendor id is passed in,
        // because a vendor id of 0 changes how the device is classified.
        InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name).setVendorId(vendor).setProductId(2)
                .setSources(sources).setKeyboardType(keyboardType).addMotionRange(MotionEvent.AXIS_X, sources, -1, 1, 0, 0, 0).build();
        shadowOf((InputManager) activity.getSystemService(Context.INPUT_SERVICE)).addInputDevice(device);
        return device;
    }

    /** The system's callbacks, which Robolectric's input manager does not send; an added device is handled 250 ms later. */
    private void connect(int id) throws InterruptedException {
        monitor.onInputDeviceAdded(id);
        // 600 ms leaves room beyond the 250 ms delay before the looper is idled.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gamepadMouseAndKeyboardReachTheEngine() throws Exception {
        // Setup initialises the engine exactly once.
        assertEquals(1, EngineStandIn.count("nativeInitialise"));
        add(7, "pad", 1, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        add(8, "mouse", 1, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        add(9, "keys", 1, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        connect(7);
        connect(8);
        connect(9);

        // The gamepad's call is found by id among all recorded calls, since later devices replace
        // the last one. Its type letter is "g" and it carries its one motion range.
        Object[] pad = EngineStandIn.calls.stream().filter(c -> c.name.equals("nativeInputDeviceAdded") && c.args[0].equals(7)).findFirst().get().args;
        assertEquals("g", pad[1]);
        assertEquals(1, ((InputDevice.MotionRange[]) pad[6]).length);
        // The keyboard arrives as id, "k", name, vendor 1, product 2, alphabetic type and no
        // motion ranges.
        assertArrayEquals(new Object[] {9, "k", "keys", 1, 2, InputDevice.KEYBOARD_TYPE_ALPHABETIC, null}, EngineStandIn.last("nativeInputDeviceAdded"));
        assertEquals(1, EngineStandIn.count("nativeOnMouseConnected"));
        assertEquals(1, EngineStandIn.count("nativeOnKeyboardConnected"));
        assertTrue(monitor.isGamepadConnected() && monitor.isMouseConnected() && monitor.isKeyboardConnected());

        monitor.onInputDeviceRemoved(7);
        monitor.onInputDeviceRemoved(8);
        ShadowLooper.idleMainLooper();
        // Both removals reach the engine, but only the mouse sends a disconnect.
        assertEquals(2, EngineStandIn.count("nativeInputDeviceRemoved"));
        assertArrayEquals(new Object[] {8}, EngineStandIn.last("nativeInputDeviceRemoved"));
        assertEquals(1, EngineStandIn.count("nativeOnMouseDisconnected"));
        assertFalse(monitor.isGamepadConnected() || monitor.isMouseConnected());
    }

    @Test
    public void aKeyboardOrMouseThatLeavesItsListIsRemovedFromTheEngine() throws Exception {
        add(8, "mouse", 1, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        add(9, "keys", 1, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        connect(8);
        connect(9);
        // The keyboard turns into a mouse: the engine hears it removed, then added as a mouse.
        shadowOf((InputManager) activity.getSystemService(Context.INPUT_SERVICE)).removeInputDevice(9);
        add(9, "keys", 1, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);
        monitor.onInputDeviceChanged(9);
        // Joins each add or remove of id 9 in order, with the type letter where there is one, into
        // a single string.
        String order = EngineStandIn.calls.stream().filter(c -> c.name.startsWith("nativeInputDevice") && c.args[0].equals(9))
                .map(c -> c.name + (c.args.length > 1 ? c.args[1] : "")).reduce("", (a, b) -> a + " " + b);
        assertEquals(" nativeInputDeviceAddedk nativeInputDeviceRemoved nativeInputDeviceAddedm", order);

        // The mouse that did not change still comes off with one removal.
        monitor.onInputDeviceRemoved(8);
        assertArrayEquals(new Object[] {8}, EngineStandIn.last("nativeInputDeviceRemoved"));
    }

    @Test
    public void aKeyboardUnpluggedWhileTrackingIsOffIsGoneWhenTrackingResumes() throws Exception {
        add(9, "keys", 1, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        connect(9);
        // Forcing touch controls stops tracking, so the unplugged keyboard is not reported at the
        // time.
        activity.forceTouchControls(true);
        ShadowLooper.idleMainLooper();
        shadowOf((InputManager) activity.getSystemService(Context.INPUT_SERVICE)).removeInputDevice(9);

        // Resuming tracking finds the keyboard gone and removes it from the engine.
        activity.forceTouchControls(false);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new Object[] {9}, EngineStandIn.last("nativeInputDeviceRemoved"));
        assertFalse(monitor.isKeyboardConnected());
    }

    @Test
    public void devicesAreClassifiedByNameThenSources() {
        // 1 gamepad, 2 mouse, 3 keyboard, 0 none: a mouse with keys is a mouse, a remote's keys are no keyboard,
        // a device without vendor id and a listed name are ignored.
        add(20, "combo", 1, InputDevice.SOURCE_MOUSE | InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        // A non-alphabetic keyboard, as a remote has, is not counted as a keyboard.
        add(21, "remote", 1, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        // A vendor id of 0 is ignored.
        add(22, "virtual", 0, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        // A listed name is ignored even though its sources say keyboard.
        add(23, "uinput-fpc", 1, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        // The name makes this a mouse despite its keyboard source.
        add(24, "Razer Razer Abyssus V2 Keyboard", 1, InputDevice.SOURCE_KEYBOARD, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        assertEquals(2, monitor.classifyDevice(20));
        assertEquals(0, monitor.classifyDevice(21));
        assertEquals(0, monitor.classifyDevice(22));
        assertEquals(0, monitor.classifyDevice(23));
        assertEquals(2, monitor.classifyDevice(24));
    }

    @Test
    public void trackingResumedAfterForcedTouchControlsReportsNewDevices() throws Exception {
        activity.forceTouchControls(true);
        ShadowLooper.idleMainLooper();
        assertFalse(monitor.trackingEnabled);
        // The mouse is added while tracking is off, so the monitor is not told of it.
        add(30, "mouse", 1, InputDevice.SOURCE_MOUSE, InputDevice.KEYBOARD_TYPE_NONE);

        activity.forceTouchControls(false);
        ShadowLooper.idleMainLooper();
        // Resuming reports the new mouse after the same delay as an added device.
        Thread.sleep(600);
        assertEquals("m", EngineStandIn.last("nativeInputDeviceAdded")[1]);
    }
}
