/*
 * Covers the notification path through the game activity: posting and cancelling on the "push"
 * channel once POST_NOTIFICATIONS is granted, and each notification's own relaunch intent. It also
 * covers FeralNotificationActivity passing a tap on to the running game, and the push token plus
 * an incoming message through FeralCloudMessagingService. Setup resets EngineStandIn before
 * building the activity. It keeps the shadow notification manager that the posted notifications
 * are counted on. Action callback hooks are set through static calls, so tests that set them
 * remove them with staticRemoveActionCallbackHook(null) before ending.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.belrebex.framework.firebase.FeralCloudMessagingService;
import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.FeralNotificationActivityInterface;
import com.belrebex.nativeframework.firebase.FeralCloudMessagingServiceInterface;
import com.google.firebase.messaging.RemoteMessage;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private ActivityController<MainActivity> game;
    private MainActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void sendPostsOnThePushChannelAndCancelRemovesIt() {
        activity.sendNotification("Title", "Message", 5, null);
        assertEquals(0, notifications.size()); // no permission yet

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Once granted, the same call posts under id 5, the number passed as third argument.
        activity.sendNotification("Title", "Message", 5, null);
        Notification posted = notifications.getNotification(5);
        assertEquals("push", posted.getChannelId());
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The small icon is compared by its raw resource id, so renumbered resources change this
        // expected value.
        assertEquals(2131623936, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push"));

        // Cancelling by the same id 5 brings the count back to 0.
        activity.cancelNotification(5);
        assertEquals(0, notifications.size());

        // openNotificationSettings starts the system app notification settings screen.
        activity.openNotificationSettings();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachNotificationRelaunchesWithItsOwnIdAndAction() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Both action ids get hooks before posting. Notification 5 still reads back id 5 and
        // "first" after notification 6 with "second" is posted. So each notification keeps its own
        // pending intent rather than the later post overwriting the earlier one.
        FeralNotificationActivityInterface.staticSetActionCallbackHook("first");
        FeralNotificationActivityInterface.staticSetActionCallbackHook("second");
        activity.sendNotification("One", "Message", 5, "first");
        activity.sendNotification("Two", "Message", 6, "second");
        Intent older = shadowOf(notifications.getNotification(5).contentIntent).getSavedIntent();
        assertEquals(5, older.getIntExtra("feral_id", 0));
        assertEquals("first", older.getStringExtra("feral_action_id"));
        FeralNotificationActivityInterface.staticRemoveActionCallbackHook(null);
    }

    @Test
    public void tappedNotificationReportsItsActionOnlyWhileTheHookIsSet() {
        // The tap intent carries feral_action_id as a notification would.
        Intent tap = new Intent(app, FeralNotificationActivity.class).putExtra("feral_action_id", "reward");
        FeralNotificationActivityInterface.staticSetActionCallbackHook("reward");
        // With the hook set, FeralNotificationActivity starts MainActivity with the action.
        // newIntent hands that to the already running game, which passes "reward" to
        // nativeOnMessageActionCallback.
        Intent launch = shadowOf(Robolectric.buildActivity(FeralNotificationActivity.class, tap).create().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        game.newIntent(launch); // the running game (singleTask) gets the tap
        assertEquals("reward", EngineStandIn.last("nativeOnMessageActionCallback")[0]);

        // With the hook removed, the relaunch intent drops feral_action_id. The callback count is
        // still 1 from the first tap.
        FeralNotificationActivityInterface.staticRemoveActionCallbackHook(null);
        launch = shadowOf(Robolectric.buildActivity(FeralNotificationActivity.class, tap).create().get()).getNextStartedActivity();
        assertNull(launch.getStringExtra("feral_action_id"));
        assertEquals(1, EngineStandIn.count("nativeOnMessageActionCallback"));
    }

    @Test
    public void pushTokenFollowsTheGrantedPermissionAndAMessageIsShown() {
        // staticInitialise asks for the notification permission with request code 3. While that is
        // not granted, no token reaches the engine.
        FeralCloudMessagingServiceInterface.staticInitialise(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, EngineStandIn.count("nativeTokenObtained"));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Granting, then reporting result 0 (PERMISSION_GRANTED) for request 3, sends a token to
        // nativeTokenObtained; only its being non-empty is checked.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        ShadowLooper.idleMainLooper();
        assertFalse(((String) EngineStandIn.last("nativeTokenObtained")[0]).isEmpty());

        // The permission is already granted above. So a message with a data part and a
        // notification part, given to a freshly created service, posts one notification whose text
        // is the notification body.
        RemoteMessage message = new RemoteMessage(Map.of("feral_action_id", "reward"),
                new RemoteMessage.Notification("Sale", "Half price"));
        Robolectric.buildService(FeralCloudMessagingService.class).create().get().onMessageReceived(message);
        assertEquals(1, notifications.size());
        assertEquals("Half price", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
