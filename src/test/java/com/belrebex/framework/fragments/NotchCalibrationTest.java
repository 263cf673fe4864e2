/*
 * Tests the notch calibration dialog and the display cutout setting. A touch on the dialog moves
 * the marker. Apply sends the marker's x position through nativeSetNotchSizeOverride and dismisses
 * the dialog, while reset sends 0. start builds a fresh activity and idles it before it clears
 * EngineStandIn, so only calls made by a test are recorded. The last test also checks that
 * setRenderUnderNotch changes the window's layoutInDisplayCutoutMode and that
 * doPerformNotchCalibration hands its view to the engine.
 */
package com.belrebex.framework.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotchCalibrationTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        EngineStandIn.reset();
    }

    /**
     * Asks the activity for the dialog and idles the looper, so the fragment is attached before it
     * is looked up by the tag the activity uses.
     */
    private NotchCalibrationFragment open() {
        activity.onRequestNotchCalibration();
        ShadowLooper.idleMainLooper();
        return (NotchCalibrationFragment) activity.getFragmentManager().findFragmentByTag("NotchCallibration");
    }

    @Test
    public void applySendsTheTouchedNotchSize() {
        NotchCalibrationFragment calibration = open();
        int width = calibration.calibrationView.getWidth();
        // The marker starts in the middle.
        assertEquals(width / 2, calibration.calibrationView.notchX);
        long now = SystemClock.uptimeMillis();
        // A touch at x = width / 10 moves the marker to exactly that x, whatever y it has.
        calibration.getDialog().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 10, 5, 0));
        assertEquals(width / 10, calibration.calibrationView.notchX);

        calibration.applyButton.performClick();
        ShadowLooper.idleMainLooper();
        // The value applied is the marker's x in pixels. For a width of 1080 the touch at 108
        // sends 108.
        assertArrayEquals(new Object[] {width / 10}, EngineStandIn.last("nativeSetNotchSizeOverride"));
        assertNull(activity.getFragmentManager().findFragmentByTag("NotchCallibration"));
    }

    @Test
    public void resetClearsTheOverride() {
        open().resetButton.performClick();
        ShadowLooper.idleMainLooper();
        // Reset sends 0 as the override, and it needs no touch first.
        assertArrayEquals(new Object[] {0}, EngineStandIn.last("nativeSetNotchSizeOverride"));
    }

    @Test
    public void renderUnderNotchSetsTheCutoutModeAndTheViewGoesToTheEngine() {
        activity.setRenderUnderNotch(false);
        ShadowLooper.idleMainLooper();
        // These are the WindowManager.LayoutParams cutout modes: false gives 2 (NEVER) and true
        // gives 1 (SHORT_EDGES).
        assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        activity.setRenderUnderNotch(true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        View view = new View(activity);
        // The same View instance reaches the engine. Because it is a View,
        // EngineStandIn.performNotchCalibration does nothing further with it.
        activity.doPerformNotchCalibration(view);
        assertSame(view, EngineStandIn.last("nativePerformNotchCalibration")[0]);
    }
}
