/*
 * Turns incoming Firebase push messages into local notifications. onMessageReceived acts only when
 * the app holds the POST_NOTIFICATIONS permission and the message carries a notification payload.
 * It then passes the title, the body and two optional data fields to
 * FeralNotificationActivity.showNotification.
 */
package com.belrebex.framework.firebase;

import android.Manifest;
import android.content.pm.PackageManager;

import com.belrebex.framework.FeralNotificationActivity;
import com.belrebex.nativeframework.firebase.FeralCloudMessagingServiceInterface;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.content.ContextCompat;

import java.util.Map;

public class FeralCloudMessagingService extends FeralCloudMessagingServiceInterface
{
	public static final int DEFAULT_FLAGS = 0;

	public FeralCloudMessagingService()
	{
		super( 0 );
	}

	@Override
	public final void onMessageReceived( RemoteMessage remoteMessage )
	{
		// Without the permission the message is dropped here rather than stored, so granting the
		// permission later does not replay it.
		if ( ContextCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS ) == PackageManager.PERMISSION_GRANTED )
		{
			RemoteMessage.Notification notification = remoteMessage.getNotification();
			if ( notification != null )
			{
				String message   = notification.getBody();
				String title     = notification.getTitle();
				String clickUrl  = null;
				String actionId  = null;

				// Either key may be missing from the data map; a missing key passes null for that
				// field.
				Map<String, String> data = remoteMessage.getData();
				clickUrl = data.get( "feral_url" );
				actionId = data.get( "feral_action_id" );

				FeralNotificationActivity.showNotification( this, title, message, clickUrl, actionId, 0 );
			}
		}
	}

	@Override
	public final void onNewToken( String s )
	{
	}
}
