/*
 * Takes the activity's off-screen web view through its whole life. It starts, loads a page,
 * resizes to 64 by 32, and captures a bitmap for the engine. The page's "feral" JavaScript object
 * passes properties to the engine, and destroy ends it. The test idles the main looper after the
 * setup calls and after destroy before reading results.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OffscreenWebViewTest {
    @Test
    public void startLoadResizeCaptureAndDestroy() {
        EngineStandIn.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.startOffscreenWebView();
        activity.loadOffscreenURL("file:///android_asset/page.html");
        activity.resizeOffscreenWebView(64, 32);
        ShadowLooper.idleMainLooper();

        OffscreenWebView view = activity.offscreenWebView;
        assertEquals("file:///android_asset/page.html", shadowOf(view).getLastLoadedUrl());
        // Loading the URL also clears the web view's cache.
        assertTrue(shadowOf(view).wasClearCacheCalled());
        // Robolectric's web view never draws, so the capture callback is run as drawing ends.
        activity.triggerOffscreenCapture(7);
        // Running the callback for capture id 7 gives the engine a 64 by 32 bitmap, matching the
        // resize, together with the same id 7.
        new OffscreenCaptureCallback(view, 7).onComplete(0);
        Object[] capture = EngineStandIn.last("nativeCaptureDraw");
        assertEquals(64, ((Bitmap) capture[0]).getWidth());
        assertEquals(32, ((Bitmap) capture[0]).getHeight());
        assertEquals(7, capture[1]);

        // The page's "feral" object reaches the engine's property list.
        OffscreenWebView.WebViewInterface page = (OffscreenWebView.WebViewInterface) shadowOf(view).getJavascriptInterface("feral");
        // registerProperty answers "success" and stores the value so getPropertyValue returns "5".
        // It also sends the three strings to nativeRegisterProperty.
        assertEquals("success", page.registerProperty("Audio", "Volume", "5"));
        assertEquals("5", page.getPropertyValue("Audio", "Volume"));
        assertArrayEquals(new Object[] {"Audio", "Volume", "5"}, EngineStandIn.last("nativeRegisterProperty"));

        activity.destroyOffscreenWebView();
        ShadowLooper.idleMainLooper();
        // After destroy the activity no longer holds the view.
        assertNull(activity.offscreenWebView);
    }
}
