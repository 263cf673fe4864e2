/*
 * Builds notifications whose tap opens either a URL or the app, and relays this short-lived
 * activity's intent extras to the matching intent. createIntent picks the target: a VIEW intent in
 * a new, cleared task for a URL, or else the app's launch intent carrying the id and, when listed
 * in actionIds, the action id. Ids come from a counter shared by onCreate and showNotification and
 * taken only under actionLock.
 */
package com.belrebex.framework;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.belrebex.nativeframework.FeralNotificationActivityInterface;

import java.util.HashSet;

public class FeralNotificationActivity extends FeralNotificationActivityInterface {
    /**
     * Read and advanced only under actionLock.
     */
    public static int notificationCounter = 0;
    /**
     * Action ids that may be forwarded; an id not in this set is dropped from the launch intent.
     */
    public static final HashSet actionIds = new HashSet();
    public static final Object actionLock = new Object();

    public FeralNotificationActivity() {
        super(0);
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only feral_url and feral_action_id are read from the extras; a fresh id is generated
        // rather than taken from them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Generated ids start at 10000, so they stay apart from caller ids below that. The
            // counter is shared with showNotification, so it is taken under actionLock.
            int id;
            synchronized (actionLock) {
                id = notificationCounter++ + 10000;
            }
            startActivity(createIntent(this, extras.getString("feral_url"), extras.getString("feral_action_id"), id));
        }
        // Called with or without extras, so the activity closes either way.
        finish();
    }

    public static Intent createIntent(Context context, String url, String actionId, int id) {
        Intent intent;
        if (url == null || url.isEmpty()) {
            String packageName = context.getPackageName();
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // The package manager returns null when there is no launch activity, and the method
            // then returns null as well.
            if (launchIntentForPackage != null) {
                launchIntentForPackage.putExtra("feral_id", id);
                if (actionId != null && !actionId.isEmpty()) {
                    boolean contains;
                    synchronized (actionLock) {
                        contains = actionIds.contains(actionId);
                    }
                    if (contains) {
                        launchIntentForPackage.putExtra("feral_action_id", actionId);
                    }
                }
            }
            intent = launchIntentForPackage;
        } else {
            intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Uri.parse does not validate, so any non-empty string becomes the VIEW data.
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (intent != null) {
            // Added to the flags set earlier, such as the VIEW intent's new-task and clear-task.
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
        return intent;
    }

    public static void showNotification(Context context, String title, String message, String url, String actionId, int id) {
        // Without the POST_NOTIFICATIONS grant, the call posts nothing and returns silently.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        synchronized (actionLock) {
            // An id of zero or less asks for a generated one: with the counter at 3, this
            // notification gets 10003 and the counter moves to 4.
            if (id <= 0) {
                id = notificationCounter++ + 10000;
            }
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and extras; showing an id again replaces that id's extras.
            PendingIntent activity = PendingIntent.getActivity(context, id, createIntent(context, url, actionId, id), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push");
            builder.setSmallIcon(R.mipmap.notification_icon);
            Bitmap bitmapDecodeResource = BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_large_icon);
            IconCompat iconCompat = null;
            // A large icon that cannot be decoded leaves the notification without one.
            if (bitmapDecodeResource != null) {
                iconCompat = IconCompat.createWithBitmap(bitmapDecodeResource);
            }
            builder.setLargeIcon(iconCompat != null ? iconCompat.toIcon(context) : null);
            builder.setContentTitle(title);
            builder.setContentText(message);
            // 0 is the default priority.
            builder.setPriority(0);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            // A tap fires the content intent and dismisses the notification.
            builder.setAutoCancel(true);
            builder.setContentIntent(activity);
            // NotificationManagerCompat takes its side-channel path only when the notification asks
            // for it; otherwise it posts to the NotificationManager directly.
            NotificationManagerCompat.from(context).notify(null, id, builder.build());
        }
    }
}
