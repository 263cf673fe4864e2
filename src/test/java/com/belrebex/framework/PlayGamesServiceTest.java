package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import app.activity.ActivityTask;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Startup sign-in (ActivityTask 22), Drive access and achievements through the Play Games account. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesServiceTest {

    @Test
    public void startupSignInConnectsAndGrantsDrive() {
        MainActivity activity = DialogTestSupport.start();
        activity.getPreferences().edit().putBoolean("UseDriveSaveSync", true).commit();
        new ActivityTask(activity, 22).run();
        assertTrue(activity.cloudSetupPending);
        ShadowLooper.idleMainLooper();

        String account = activity.getGooglePlay().getAccountID();
        assertNotNull(account);
        assertArrayEquals(new Object[] {account}, EngineStandIn.last("nativeGooglePlayConnected"));
        assertTrue(activity.googleSignInDone);
        assertFalse(activity.cloudSetupPending);
        assertTrue(activity.getGooglePlay().hasDriveAccess());
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeSetGoogleDriveEnabled"));
        assertEquals(1, EngineStandIn.count("nativeGoogleDriveAccessRequestComplete"));

        activity.awardAchievement("first_kill");
        activity.setAchievementSteps("silent_assassin", 3);
        assertTrue(activity.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE).getBoolean("unlocked_first_kill", false));
        activity.showAchievements();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drivePromptsAskThenConnect() throws Exception {
        MainActivity activity = DialogTestSupport.start();
        new ActivityTask(activity, 22).run();
        ShadowLooper.idleMainLooper();
        // Signed in without a Drive choice yet: the Drive save question; yes keeps the choice.
        DialogTestSupport.press(FileSizeFormatter.sCounter, 1);
        for (int i = 0; i < 500 && !activity.isDriveSaveSyncEnabled(); i++) {
            Thread.sleep(10);
        }
        assertTrue(activity.isDriveSaveSyncEnabled());
        assertFalse(activity.getGooglePlay().hasDriveAccess());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onCheckGoogleDrivePermissions(true);
        ShadowLooper.idleMainLooper();
        DialogTestSupport.press(FileSizeFormatter.sCounter, 1);
        DialogTestSupport.await("nativeGoogleDriveAccessRequestComplete", 1);
        assertTrue(activity.getGooglePlay().hasDriveAccess());
    }
}
