/*
 * Builds the game activity with Robolectric while EngineStandIn records the native calls. Checks
 * the startup chain up to the licence refusal dialog, the SDL lifecycle forwarding, and the
 * refusal buttons. Also checks that LicensePolicy stores and drops an answer. The @Before step
 * resets the recorder before the activity is built, so the counts here come from that activity
 * alone. It then drains the main looper and keeps the newest alert dialog as refusal, which the
 * button test presses.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.library.sdl.FeralSDLActivity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ResponseData;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AlertDialog refusal;

    @Before
    public void start() {
        EngineStandIn.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling runs the work posted during setup, including the licence answer, so the refusal
        // dialog exists before it is read.
        ShadowLooper.idleMainLooper();
        refusal = ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startRunsTheEngineAndEndsAtTheLicenceRefusal() {
        assertTrue(activity.resumed);
        // nativeSetupJNI only needs at least one call, while nativeResume must come exactly once.
        assertTrue(EngineStandIn.count("nativeSetupJNI") > 0);
        assertEquals(1, EngineStandIn.count("nativeResume"));
        // The licensing service's answer went through the listener's binder transaction.
        assertEquals(4874L, EngineStandIn.last("nativeStartupState")[0]);
        assertNotNull(refusal);
        assertTrue(refusal.isShowing());
        assertEquals(activity.getString(R.string.alert_missing_backup_title), Shadows.shadowOf(refusal).getTitle().toString());
        // The startup chain waits at the licence check.
        assertFalse(activity.deferredUiTasks.isEmpty());
    }

    @Test
    public void sdlSideFollowsTheActivity() {
        Bundle metaData = new Bundle();
        metaData.putString("SDL_ENV.SDL_HINT", "1");
        metaData.putString("OTHER", "x");
        // The meta-data goes into the package manager's mutable package info. Of the two entries,
        // only the SDL_ENV. key reaches nativeSetenv, with that prefix removed. OTHER is skipped,
        // hence exactly one call.
        Shadows.shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        assertTrue(FeralSDLActivity.getManifestEnvironmentVariables());
        assertArrayEquals(new Object[] {"SDL_HINT", "1"}, EngineStandIn.last("nativeSetenv"));
        assertEquals(1, EngineStandIn.count("nativeSetenv"));

        // Each lifecycle step maps to engine calls. Losing focus passes false. Pause then stop
        // gives one nativePause. Destroy gives one nativeSendQuit and one nativeQuit.
        controller.windowFocusChanged(false);
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeFocusChanged"));
        controller.pause().stop();
        assertEquals(1, EngineStandIn.count("nativePause"));
        controller.destroy();
        assertEquals(1, EngineStandIn.count("nativeSendQuit"));
        assertEquals(1, EngineStandIn.count("nativeQuit"));
    }

    @Test
    public void quitFinishesAndSkipOnlyTellsTheEngine() {
        // The neutral button reports startup state 3 with a null second argument and leaves the
        // activity open. The negative button finishes it. Each click is followed by idling the
        // looper before anything is read.
        refusal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new Object[] {3L, null}, EngineStandIn.last("nativeStartupState"));
        assertFalse(activity.isFinishing());

        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyKeepsALicensedAnswerAndDropsItOnRefusal() {
        AESObfuscator obfuscator = new AESObfuscator(HostActivity.encodedBlob, activity.getPackageName(), "android_id");
        LicensePolicy policy = new LicensePolicy(RuntimeEnvironment.getApplication(), obfuscator);
        ResponseData licensed = ResponseData.parse("0|1|pkg|1|user|0:VT=" + (System.currentTimeMillis() + 60000));
        policy.processServerResponse(21047, licensed);
        assertTrue(policy.allowAccess());

        assertEquals(21047, new LicensePolicy(RuntimeEnvironment.getApplication(), obfuscator).lastResponseCode);

        // Code 8119 with null data refuses access and resets validUntil to 0.
        policy.processServerResponse(8119, null);
        assertFalse(policy.allowAccess());
        assertEquals(0, policy.validUntil);
    }
}
