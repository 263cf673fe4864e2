/*
 * Runs ActivityTask steps 22 and 23 on an activity from DialogTestSupport.start. Follows sign-in,
 * the Drive save question, the storage permission and achievements through EngineStandIn's
 * recorded calls. Dialogs are found by the ids counted in FileSizeFormatter.sCounter and answered
 * with DialogTestSupport.press. Because some results arrive off the test thread, the tests poll or
 * use DialogTestSupport.await and settle before asserting.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.activity.ActivityTask;

import com.belrebex.framework.fragments.CommonDialogFragmentBase;
import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Startup sign-in (ActivityTask 22), Drive access and achievements through the Play Games account. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesServiceTest {

    @Test
    public void startupSignInConnectsAndGrantsDrive() {
        MainActivity activity = DialogTestSupport.start();
        // With UseDriveSaveSync already on, sign-in goes on to Drive access without asking.
        // cloudSetupPending is true after the task and cleared once the looper runs. The engine
        // gets the account id, Drive enabled, and exactly one access-request completion.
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
        // The unlock is read from the "play_games_standin" preferences under
        // "unlocked_first_kill".
        assertTrue(activity.getSharedPreferences("play_games_standin", Context.MODE_PRIVATE).getBoolean("unlocked_first_kill", false));
        activity.showAchievements();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPurchaseDuringSignInSignsInAndAsksOnce() throws Exception {
        MainActivity activity = DialogTestSupport.start();
        // The counter value before the tasks marks where this test's dialog ids begin.
        int dialogs = FileSizeFormatter.sCounter;
        new ActivityTask(activity, 22).run();
        PlayBillingController billing = (PlayBillingController) activity.getBilling();
        new ActivityTask(activity, 23).run();
        // The purchase is made while the sign-in and task 23 are still under way. settle waits for
        // billing to finish before anything is counted.
        billing.notifyNativeIsLoaded();
        billing.requestPurchase("demo.fullgame");
        DialogTestSupport.settle(billing);
        assertEquals(1, EngineStandIn.count("nativeGooglePlayConnected"));
        int driveQuestions = 0;
        // Each dialog id handed out since the start is looked up; ids with no dialog give null and
        // are skipped. A match against the string for resource 2131755836 counts as one Drive
        // question, and exactly one is allowed.
        for (int id = dialogs + 1; id <= FileSizeFormatter.sCounter; id++) {
            CommonDialogFragmentBase dialog = CommonDialogFragmentBase.getDialogByID(id);
            if (dialog != null && activity.getReplacedString(2131755836).equals(dialog.getMessage())) {
                driveQuestions++;
            }
        }
        assertEquals(1, driveQuestions);
    }

    @Test
    public void drivePromptsAskThenConnect() throws Exception {
        MainActivity activity = DialogTestSupport.start();
        new ActivityTask(activity, 22).run();
        ShadowLooper.idleMainLooper();
        // Signed in without a Drive choice yet: the Drive save question; yes keeps the choice.
        DialogTestSupport.press(FileSizeFormatter.sCounter, 1);
        // The "yes" choice is stored off the test thread, so this polls up to 500 times at 10 ms,
        // about 5 seconds. Drive access stays off afterwards: the choice alone grants nothing.
        for (int i = 0; i < 500 && !activity.isDriveSaveSyncEnabled(); i++) {
            Thread.sleep(10);
        }
        assertTrue(activity.isDriveSaveSyncEnabled());
        assertFalse(activity.getGooglePlay().hasDriveAccess());

        // First run: "Allow" on the storage notice asks Android for the permission, which it grants
        // only when the manifest declares it.
        activity.onCheckGoogleDrivePermissions(true);
        ShadowLooper.idleMainLooper();
        DialogTestSupport.press(FileSizeFormatter.sCounter, 1);
        // The permission request also comes off the test thread and is polled for with the same 5
        // second limit.
        for (int i = 0; i < 500 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(10);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The permission is granted in the shadow before the result is reported with the request's
        // own code. await then waits for one nativeGoogleDriveAccessRequestComplete before Drive
        // access is checked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        DialogTestSupport.await("nativeGoogleDriveAccessRequestComplete", 1);
        assertTrue(activity.getGooglePlay().hasDriveAccess());
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeSetGoogleDriveEnabled"));
    }
}
