/*
 * Checks that the mouse cursor overlay appears only once a mouse is connected, and that it then
 * follows the icon, position, clamp and scale the engine sets. Each activity call is followed by
 * idling the main looper, so the changes the activity posts there are applied before the capture
 * view's fields are read.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.belrebex.framework.fragments.CursorDialogFragment;
import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.types.CursorIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CursorTest {
    @Test
    public void cursorFollowsTheEngineOnceAMouseIsConnected() {
        // setup() runs the activity through create, start and resume, so the input detector and
        // fragment manager exist before cursor calls are made.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The 8 by 8 bitmap has its hot spot at (2, 3). The trailing 0, 0, 8, 8 pass the whole
        // bitmap as the icon's area.
        CursorIcon icon = activity.createCursor(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 2, 3, 0, 0, 8, 8);
        activity.setCursorIcon(icon);
        ShadowLooper.idleMainLooper();
        // No mouse yet: no cursor overlay.
        assertEquals(null, activity.overlayHost);

        // Only SOURCE_MOUSE is set, so the device can be read as nothing but a mouse.
        InputDevice mouse = new InputDevice.Builder().setId(7).setName("mouse").setVendorId(1).setSources(InputDevice.SOURCE_MOUSE).build();
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(mouse);
        // The device is registered with Robolectric's input manager first. It is then reported to
        // the detector by id 7, which is what brings up the overlay.
        activity.inputDeviceDetector.addMouse(7);
        ShadowLooper.idleMainLooper();
        CursorDialogFragment overlay = activity.overlayHost;
        assertSame(overlay, activity.getFragmentManager().findFragmentByTag("MouseOverlay"));
        FeralMouseCaptureView view = overlay.captureView;
        assertSame(icon, view.cursorIcon);

        // With the hot spot at (2, 3), the point (100, 50) puts the bitmap's corner at (98, 47).
        activity.updateCursorIconLocation(100, 50);
        ShadowLooper.idleMainLooper();
        // The bitmap is drawn from its corner, so the hot spot is taken off.
        assertEquals(98, view.iconPosition.x, 0);
        assertEquals(47, view.iconPosition.y, 0);

        // Clamping is switched on before the move. Otherwise -50 minus the hot spot would leave
        // the icon off screen.
        activity.setCursorClamp(true);
        activity.updateCursorIconLocation(-50, -50);
        ShadowLooper.idleMainLooper();
        assertTrue(view.cursorClamp);
        assertTrue(view.iconPosition.x >= 0 && view.iconPosition.y >= 0);

        // A scale of 2 doubles both the bitmap and the hot spot: the width goes from 8 to 16 and
        // the hot spot x from 2 to 4.
        activity.setCursorIconScale(2);
        ShadowLooper.idleMainLooper();
        assertEquals(16, view.cursorIcon.getBitmap().getWidth());
        assertEquals(4, view.cursorIcon.getHotspot().x, 0);
        // Scales apply to the engine's icon, not to the last scaled one.
        activity.setCursorIconScale(3);
        ShadowLooper.idleMainLooper();
        assertEquals(24, view.cursorIcon.getBitmap().getWidth());

        // Cleared, the cursor keeps following the touch point.
        view.setCursorClamp(false);
        view.setCursorIcon(null);
        assertEquals(-50, view.iconPosition.x, 0);
    }
}
