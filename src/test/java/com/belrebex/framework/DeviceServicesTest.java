/*
 * Checks the device facts and system events the activity passes to the engine: thermal status,
 * battery, network, display cutouts, system bars, fold state, stored preferences, screen size,
 * thread priority, locale and restart. Outgoing native calls are read back through EngineStandIn,
 * whose record is cleared before each test so counts and last calls belong to that test alone.
 * Where the activity handles an event on the main thread, the looper is idled before anything is
 * asserted.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.types.BatteryStatus;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    /**
     * A fresh activity for each test, built in start().
     */
    private MainActivity activity;

    @Before
    public void start() {
        // The reset comes before the activity is built, so the calls made during its setup are
        // counted in this test.
        EngineStandIn.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thermalStatusIsReadAndItsChangesReported() {
        // Changing the thermal status through the shadow PowerManager must reach the listener the
        // activity registered. The activity must both report the new status and return it on
        // request.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertArrayEquals(new Object[] {PowerManager.THERMAL_STATUS_SEVERE}, EngineStandIn.last("nativeThermalStatusChanged"));
        assertEquals(PowerManager.THERMAL_STATUS_SEVERE, activity.getThermalStatus());
    }

    @Test
    public void batteryStatusComesFromTheLatestBroadcasts() {
        // A sticky broadcast stays with the system, so the battery state reads level 45 of scale
        // 100, charging, even when read after the fact.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsPowerSaveMode(true);
        // Power save mode is set on the shadow first. The broadcast then tells the activity to
        // read it again.
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();

        BatteryStatus status = activity.getBatteryStatus();
        // BatteryStatus is checked field by field, by name, through reflection.
        assertEquals(true, ReflectionHelpers.getField(status, "mIsCharging"));
        assertEquals(45, (int) ReflectionHelpers.getField(status, "mLevel"));
        assertEquals(100, (int) ReflectionHelpers.getField(status, "mMax"));
        assertEquals(true, ReflectionHelpers.getField(status, "mLowPowerMode"));

        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertTrue(activity.isIgnoringBatteryOptimizations());
        // The method name is spelled as the activity declares it.
        activity.openBateryOptimizationSettings();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void networkChangesReachTheEngineWhileRegistered() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first registration succeeds. The second returns false because a listener is already
        // registered.
        assertTrue(activity.registerNetworkConfigurationListener());
        assertFalse(activity.registerNetworkConfigurationListener());
        // Exactly one callback is registered, so the first one found is the activity's.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        callback.onAvailable(connectivity.getActiveNetwork());
        // Availability is reported to the engine as true and loss as false.
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeNetworkConfigurationChanged"));
        callback.onLost(connectivity.getActiveNetwork());
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeNetworkConfigurationChanged"));

        // Unregistering must also take the callback off the connectivity manager.
        assertTrue(activity.unregisterNetworkConfigurationListener());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void networkTypeAndCapabilitiesOfTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The order matters: the network type is the index plus one, so Wi-Fi is 1, cellular 2,
        // Ethernet 3 and Bluetooth 4.
        int[] transports = {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH};
        for (int i = 0; i < transports.length; i++) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transports[i]);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Each round replaces the capabilities of the active network, so only the current
            // transport counts.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
            assertEquals(i + 1, activity.getNetworkType());
        }
        // The last capabilities set (Bluetooth plus internet) hold INTERNET but not NOT_METERED.
        assertTrue(activity.hasNetworkCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        assertFalse(activity.hasNetworkCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));

        // With no active network and no network info at all, the type falls to 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        assertEquals(0, activity.getNetworkType());
    }

    @Test
    public void cutoutsReachTheEngineAsLeftsRightsTopsBottoms() {
        // The cutout has a top safe inset of 80 and one bounding rectangle on the top edge,
        // spanning x 400 to 680 and y 0 to 80.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(cutout);
        View decor = activity.getWindow().getDecorView();
        // The insets are dispatched on the decor view, which the activity listens to for cutouts.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        ShadowLooper.idleMainLooper();

        Object[] args = EngineStandIn.last("nativeSetCutouts");
        // The engine receives a count and then separate arrays of lefts, rights, tops and bottoms.
        // For this single cutout that is 1, [400], [680], [0], [80].
        assertEquals(1, args[0]);
        assertArrayEquals(new float[] {400}, (float[]) args[1], 0);
        assertArrayEquals(new float[] {680}, (float[]) args[2], 0);
        assertArrayEquals(new float[] {0}, (float[]) args[3], 0);
        assertArrayEquals(new float[] {80}, (float[]) args[4], 0);
    }

    @Test
    public void systemBarVisibilityIsReported() {
        View content = activity.findViewById(android.R.id.content);
        // With every system bar visible, the engine is sent 1. Hiding the navigation bars alone
        // drops it to 0.
        content.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.systemBars(), true).build());
        assertArrayEquals(new Object[] {1}, EngineStandIn.last("nativeSystemUiVisibilityChange"));
        content.dispatchApplyWindowInsets(new WindowInsets.Builder().setVisible(WindowInsets.Type.systemBars(), true)
                .setVisible(WindowInsets.Type.navigationBars(), false).build());
        assertArrayEquals(new Object[] {0}, EngineStandIn.last("nativeSystemUiVisibilityChange"));
    }

    @Test
    public void foldStateIsReportedWithWhetherItChanged() {
        // The listener is driven directly with layout info and does not depend on the activity's
        // window.
        FoldStateListener listener = new FoldStateListener();
        // The fold is half opened, horizontal and non-separating. Its bounds are a zero-height
        // line at y 500.
        FoldingFeature fold = new FoldingFeature() {
            public Rect getBounds() { return new Rect(0, 500, 1000, 500); }
            public boolean isSeparating() { return false; }
            public OcclusionType getOcclusionType() { return OcclusionType.NONE; }
            public Orientation getOrientation() { return Orientation.HORIZONTAL; }
            public State getState() { return State.HALF_OPENED; }
        };
        listener.accept(new WindowLayoutInfo(List.of(fold)));
        // The first argument is true while the layout holds the fold. The second is whether that
        // differs from the previous report, so the same layout twice gives false, and an empty
        // layout gives false with a change.
        assertArrayEquals(new Object[] {true, true}, EngineStandIn.last("nativeOnFoldStateChange"));
        listener.accept(new WindowLayoutInfo(List.of(fold)));
        assertArrayEquals(new Object[] {true, false}, EngineStandIn.last("nativeOnFoldStateChange"));
        listener.accept(new WindowLayoutInfo(Collections.emptyList()));
        assertArrayEquals(new Object[] {false, true}, EngineStandIn.last("nativeOnFoldStateChange"));
    }

    @Test
    public void addKeepsAnExistingPreferenceWhereSetReplacesIt() {
        // An unknown key reads as null.
        assertNull(activity.getAndroidPreference("Difficulty"));
        activity.addAndroidPreference("Difficulty", "Easy");
        // add leaves the existing "Easy" in place, while set overwrites it.
        activity.addAndroidPreference("Difficulty", "Hard");
        assertEquals("Easy", activity.getAndroidPreference("Difficulty"));
        activity.setAndroidPreference("Difficulty", "Hard");
        assertEquals("Hard", activity.getAndroidPreference("Difficulty"));
        // The notch setting is stored as the string "true" under the RenderUnderNotch key.
        activity.setRenderUnderNotch(true);
        assertEquals("true", activity.getAndroidPreference("RenderUnderNotch"));
    }

    @Test
    @Config(qualifiers = "w900dp-h1400dp")
    public void aTabletHasAShorterSideOf600dpOrMore() {
        assertTrue(activity.isMachineTablet());
        assertEquals(new Point(900, 1400), activity.getBounds());
    }

    @Test
    public void deviceFactsAndSettings() {
        // Under Robolectric's default qualifiers the shorter side is below 600 dp.
        assertFalse(activity.isMachineTablet());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", activity.getAndroidID());

        // The thread name "FeralAudio" maps to urgent audio priority, applied to the calling
        // thread.
        activity.setCurrentThreadPriority("FeralAudio");
        assertEquals(Process.THREAD_PRIORITY_URGENT_AUDIO, Process.getThreadPriority(Process.myTid()));
        // "fr" becomes Locale.FRENCH as the first locale in the resource configuration.
        activity.setCurrentLocale("fr");
        assertEquals(Locale.FRENCH, activity.getResources().getConfiguration().getLocales().get(0));

        // The visibility check is posted to the main thread, and it sends the engine four values.
        activity.onCheckKeyboardVisibility();
        ShadowLooper.idleMainLooper();
        assertEquals(4, EngineStandIn.last("nativeEventKeyboardCheckVisibility").length);
        activity.onLowMemory();
        assertEquals(1, EngineStandIn.count("nativeLowMemory"));

        // Restarting relaunches MainActivity with CLEAR_TASK set and finishes the current
        // instance.
        activity.restartApp();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
