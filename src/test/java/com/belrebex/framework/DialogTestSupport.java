package com.belrebex.framework;

import android.view.View;

import com.belrebex.framework.fragments.CommonDialogFragmentBase;
import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the program and plays the engine's part for the dialog tests. */
final class DialogTestSupport {
    private DialogTestSupport() {
    }

    /**
     * Held so a test can drive the lifecycle of the activity that was started.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        EngineStandIn.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The second reset drops the calls made during start-up, so tests count only their own.
        EngineStandIn.reset();
        return activity;
    }

    /** Results go through the executor wrapper's background thread: waits for the count-th call. */
    static Object[] await(String nativeName, int count) throws InterruptedException {
        // Waits up to 500 × 10 ms, idling the main looper each round so posted work can run. It
        // returns the last call even if the count was never reached, so callers must assert on it.
        for (int i = 0; i < 500 && EngineStandIn.count(nativeName) < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return EngineStandIn.last(nativeName);
    }

    /** Runs the billing thread and the main looper until both have nothing left to do. */
    static void settle(PlayBillingController billing) throws Exception {
        // Work can bounce between the billing executor and the main looper. Fifteen rounds of an
        // empty task, each waited on for at most 10 s, let that chain run out.
        for (int i = 0; i < 15; i++) {
            billing.serialExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    static void press(int dialogId, int slot) {
        // Buttons are tagged with their slot as an Integer. The int is boxed, and findViewWithTag
        // matches it by equals.
        CommonDialogFragmentBase.getDialogByID(dialogId).getView().findViewWithTag(slot).performClick();
    }

    static View view(int dialogId, int viewId) {
        return CommonDialogFragmentBase.getDialogByID(dialogId).getView().findViewById(viewId);
    }
}
