/*
 * Starts push-token retrieval for a host activity and declares the native entry point that takes a
 * token string. On API 33 and later, the work is handed to the activity's runWhenResumed as a
 * DeferredRunnable wrapping an ActivityTask. On earlier versions, the token is requested from
 * FirebaseMessaging at once, and its completion goes to a PushTokenListener.
 */
package com.belrebex.nativeframework.firebase;

import app.activity.ActivityTask;
import app.activity.PushTokenListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import com.belrebex.framework.DeferredRunnable;
import com.belrebex.framework.HostActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Silences the lint check that flags a messaging service not overriding onNewToken, which this
 * class does not override.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FeralCloudMessagingServiceInterface extends FirebaseMessagingService
{
	public FeralCloudMessagingServiceInterface() {}

	/**
	 * The int argument is ignored; this constructor behaves like the no-argument one.
	 */
	public FeralCloudMessagingServiceInterface(int i) {}

	public static native void nativeTokenObtained(String token);
	public static void staticInitialise(Activity activity)
	{
		// The activity must be a HostActivity even below API 33, since the check runs before
		// the version branch.
		if (!(activity instanceof HostActivity))
		{
			throw new ClassCastException("Invalid activity class");
		}
		HostActivity gameActivity = (HostActivity) activity;
		if (Build.VERSION.SDK_INT >= 33)
		{
			gameActivity.runWhenResumed(true, new DeferredRunnable(gameActivity, new ActivityTask(gameActivity, 0), 0));
		}
		else
		{
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener());
		}
	}
}
