/*
 * Runs one deferred step on a host activity, chosen by the integer code fixed at construction.
 * Several cases end by calling runNextPendingTask, so a queue of steps advances one at a time.
 * Cases that wait on a dialog, a resume callback, a licence check or cloud setup skip that call.
 * The cases share state through fields of the activity, such as overlayHost, offscreenWebView,
 * progressDialog, backupSync and backupService, so cases that create an object first check for an
 * existing one. Cases 5 and 14 hand a code 16 task to runOnUiThread, and codes outside 0 to 22 run
 * the default billing branch.
 */
package app.activity;

import app.billing.LicenseCallback;
import app.tasks.ResumeCallback;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.BillingJob;
import com.belrebex.framework.BillingManager;
import com.belrebex.framework.DialogResultHandler;
import com.belrebex.framework.HostActivity;
import com.belrebex.framework.InputDeviceMonitor;
import com.belrebex.framework.LicenseCheckerHelper;
import com.belrebex.framework.LicensePolicy;
import com.belrebex.framework.LicenseResponseHandler;
import com.belrebex.framework.OffscreenWebView;
import com.belrebex.framework.PlayBillingController;
import com.belrebex.framework.PlayGamesAuthHelper;
import com.belrebex.framework.R;
import com.belrebex.framework.fragments.BackgroundDialogFragment;
import com.belrebex.framework.fragments.BaseDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CursorDialogFragment;
import com.belrebex.framework.fragments.NotchCalibrationFragment;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.NullDeviceLimiter;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

// Runs one of several deferred actions on the activity, selected by the action code.
public final class ActivityTask implements Runnable
{
	/**
	 * Selects the branch in run(); any value not matched by cases 0 to 22 runs the default branch,
	 * which schedules billing jobs.
	 */
	public final int action;

	public final HostActivity activity;

	public ActivityTask(HostActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	// Always runs action 6.
	public ActivityTask(HostActivity activity, boolean samePathway) {
		// The samePathway argument is neither stored nor read, so only the fixed code matters.
		this.action = 6;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				{
					ActivityHolder holder = new ActivityHolder(activity);
					// The handler is registered before the request, so a result that arrives for
					// request code 3 has one; it is reset to null below when the request returns
					// true at once.
					activity.activityResultHandlers.put(3, holder);
				}

				// When the request returns true, the push token is fetched right away.
				if (activity.requestPermissionWithSettings(3, Manifest.permission.POST_NOTIFICATIONS, "RequestedPush")) {
					activity.activityResultHandlers.put(3, null);

					// The listener forwards the token to native code only when the task succeeds
					// with a non-null result.
					FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener());
				}
				break;

			case 1:
				activity.runNextPendingTask();
				break;

			case 2:
				// Built from the application context only when absent, so repeated runs reuse one
				// view until case 11 sets the field to null.
				if (activity.offscreenWebView == null) {
					Context app = activity.getApplicationContext();

					activity.offscreenWebView = new OffscreenWebView(app);
				}
				break;

			case 3:
				HostActivity activity = this.activity;

				NotchCalibrationFragment dialog = new NotchCalibrationFragment(0);
				// Calibration results go back to the activity, which is set as the listener before
				// show() is called.
				dialog.listener = activity;
				dialog.setAlwaysShow();
				dialog.setFullScreen(true);
				dialog.show(activity.getFragmentManager(), "NotchCallibration");
				break;

			case 4:
				activity = this.activity;

				// Answers go to a DialogResultHandler with code 1; the message is passed through
				// getReplacedString, while both button labels are plain resource strings.
				CommonDialogFragment.createTwoButton(activity,
				new DialogResultHandler(activity, 1),
				null,
				activity.getReplacedString(R.string.review_prompt_message),
				activity.getResources().getString(R.string.dialog_yes),
				activity.getResources().getString(R.string.dialog_no));
				break;

			// Shows the mouse cursor overlay, creating it first when needed.
			case 5:
				activity = this.activity;
				InputDeviceMonitor monitor = activity.inputDeviceDetector;

				// Needs a connected mouse and either a cursor icon or an existing overlay; a null
				// monitor or no mouse leaves everything unchanged.
				if (monitor != null && monitor.isMouseConnected() && (activity.cursorIcon != null || activity.overlayHost != null)) {
					// On the first show the overlay is stored, then a code 16 task is handed to
					// runOnUiThread so the new overlay window also gets the activity's cutout
					// mode.
					if (activity.overlayHost == null) {
						CursorDialogFragment ui = new CursorDialogFragment(0);
						ui.styleRes = R.style.MouseCDF;
						ui.show(activity.getFragmentManager(), "MouseOverlay");
						activity.overlayHost = ui;

						activity.runOnUiThread(new ActivityTask(activity, 16));
					}

					CursorDialogFragment ui = activity.overlayHost;

					// The icon is copied on every run but pushed to the capture view only when
					// both the view and the icon exist.
					ui.cursorIcon = activity.cursorIcon;
					if (ui.captureView != null && ui.cursorIcon != null) {
						ui.captureView.setCursorIcon(ui.cursorIcon);
						ui.updatePointerIcon();
					}

					// Clamping is reapplied on every run; case 18 does only this step, and only
					// for an overlay that already exists.
					boolean clamp = activity.cursorClamp;
					if (ui.captureView != null) {
						ui.captureView.setCursorClamp(clamp);
					}
				}
				break;

			case 6:
				BillingManager backupSync = this.activity.backupSync;
				// Throws NullPointerException before the lock is taken when backupSync is null;
				// case 17 uses the same pattern and the same BillingManager.LOCK.
				backupSync.getClass();

				// The element types of these collections are never instantiated, so any element aborts.
				synchronized (BillingManager.LOCK) {
					// Consumes are cleared and the purchase list is rebuilt from pendingProducts
					// before the checks below.
					backupSync.pendingPurchases.clear();
					backupSync.pendingConsumes.clear();
					backupSync.pendingPurchases.addAll(backupSync.pendingProducts);

					if (backupSync.connection.ensureDriveClient()) {
						Iterator cached = backupSync.productCache.values().iterator();
						if (cached.hasNext()) {
							if (cached.next() == null) {
								throw null;
							}
							throw new ClassCastException();
						}
					}

					backupSync.pendingPurchases.isEmpty();
					if (backupSync.pendingPurchases.size() > 0) {
						if (backupSync.pendingPurchases.get(0) == null) {
							backupSync.context.getExternalFilesDir(null);
							throw null;
						}
						throw new ClassCastException();
					}

					Iterator consumes = backupSync.pendingConsumes.iterator();
					if (consumes.hasNext()) {
						if (consumes.next() == null) {
							throw null;
						}
						throw new ClassCastException();
					}
				}
				break;

			case 7:
				activity = this.activity;

				// The sync prompt sends answers to handler code 3, and all four strings go through
				// getReplacedString.
				CommonDialogFragment.createTwoButton(activity, new DialogResultHandler(activity, 3),
				activity.getReplacedString(R.string.drive_sync_title),
				activity.getReplacedString(R.string.drive_sync_message),
				activity.getReplacedString(R.string.dialog_yes),
				activity.getReplacedString(R.string.drive_sync_decline));
				break;

			case 8:
				activity = this.activity;

				// Unlike case 9, this marks sign-in done without checking signInReady.
				activity.googleSignInDone = true;
				break;

			case 9:
				activity = this.activity;

				// When signInReady is false, googleSignInDone is left unchanged and a dialog with
				// a null second label is shown; its answer goes to handler code 2.
				if (activity.signInReady) {
					activity.googleSignInDone = true;
				} else {
					CommonDialogFragment.createTwoButton(activity, new DialogResultHandler(activity, 2),
					null,
					activity.getResources().getString(R.string.sign_in_failed),
					activity.getResources().getString(R.string.dialog_ok), null);
				}
				break;

			// Shows the loading screen, then any dialogs that were waiting for it.
			case 10:
				activity = this.activity;

				BackgroundDialogFragment window = new BackgroundDialogFragment();
				window.theme = R.style.LoadingScreenTheme;
				window.setAlwaysShow();
				window.show(activity.getFragmentManager(), "Loading");
				// The loading screen is stored on the activity before enableAndShowPendingDialogs
				// runs.
				activity.loadingScreen = window;

				BaseDialogFragment.enableAndShowPendingDialogs(activity);
				break;

			case 11:
				activity = this.activity;

				// Only drops the reference, so the next case 2 run builds a new view.
				activity.offscreenWebView = null;
				break;

			case 12:
				activity = this.activity;

				// The null check lets this case run repeatedly, because the first run clears the
				// field.
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				break;

			// Removes the cursor overlay once no mouse is connected.
			case 13:
				activity = this.activity;
				if (activity.overlayHost != null) {
					InputDeviceMonitor mouseMonitor = activity.inputDeviceDetector;

					// A missing monitor counts as no mouse, so the overlay is dismissed.
					if (mouseMonitor == null || !mouseMonitor.isMouseConnected()) {
						activity.overlayHost.dismiss();
						activity.overlayHost = null;
					}
				}
				break;

			case 14:
				activity = this.activity;

				// Delegates to case 16 through runOnUiThread, so the window update happens on the
				// UI thread whichever thread ran this task.
				activity.runOnUiThread(new ActivityTask(activity, 16));
				break;

			case 15:
				activity = this.activity;

				// Requires progressDialog to be non-null, otherwise a NullPointerException is
				// thrown; later dialog results go to handler code 5.
				activity.progressDialog.listener = new DialogResultHandler(activity, 5);
				break;

			// Applies the notch setting to the activity window and the cursor overlay window.
			case 16:
				activity = this.activity;
				// Cutout mode 1 draws under the notch, mode 2 keeps clear of it.
				int mode = activity.getPreferences().getBoolean("RenderUnderNotch", true) ? 1 : 2;

				// With no saved RenderUnderNotch the default true gives mode 1; attributes are
				// written back only when the current mode differs, so unchanged windows get no
				// setAttributes call.
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				if (params.layoutInDisplayCutoutMode != mode) {
					params.layoutInDisplayCutoutMode = mode;
					activity.getWindow().setAttributes(params);
				}

				DialogFragment fragment = activity.overlayHost;

				if (fragment != null) {
					Dialog overlayDialog = fragment.getDialog();
					// The overlay fragment may not yet have a dialog or window; in that case only
					// the activity window is updated.
					Window overlayWindow = overlayDialog != null ? overlayDialog.getWindow() : null;

					if (overlayWindow != null) {
						params = overlayWindow.getAttributes();
						if (params.layoutInDisplayCutoutMode != mode) {
							params.layoutInDisplayCutoutMode = mode;
							overlayWindow.setAttributes(params);
						}
					}
				}
				break;

			case 17:
				BillingManager manager = this.activity.backupSync;
				// Stays false unless syncBackup runs and returns true.
				boolean canDeferReconnect = false;
				manager.getClass();

				synchronized (BillingManager.LOCK) {
					manager.pendingPurchases.clear();
					manager.pendingPurchases.addAll(manager.pendingProducts);

					// Both flags are reset before handleReconnect, so the destroyed value it
					// leaves decides whether the rest of this block runs.
					manager.retrying = false;
					manager.destroyed = false;

					manager.handleReconnect(false);

					if (!manager.destroyed) {
						if (!manager.busy && !manager.retrying && manager.connection.ensureDriveClient()) {
							manager.retrying = true;
							manager.pendingPurchases.clear();
							Iterator products = manager.pendingProducts.iterator();
							// The element type is never instantiated, so any element aborts.
							if (products.hasNext()) {
								if (products.next() == null) {
									throw null;
								}
								throw new ClassCastException();
							}
							canDeferReconnect = manager.syncBackup();
						}
						// onSyncFinished is called only when the manager is not busy and
						// syncBackup either did not run or returned false; when destroyed is set,
						// nothing is reported.
						if (!manager.busy && !canDeferReconnect)
						{
							manager.listener.onSyncFinished();
						}
					}
				}
				break;

			case 18:
				activity = this.activity;

				CursorDialogFragment overlay = activity.overlayHost;
					if (overlay != null) {
						boolean clamp = activity.cursorClamp;
						if (overlay.captureView != null) {
							overlay.captureView.setCursorClamp(clamp);
						}
					}
				break;

			case 19:
				activity = this.activity;
				activity.runNextPendingTask();
				break;

			// Starts a licence check on builds that need one.
			case 20:
				activity = this.activity;

				// When this native check returns false, no licence check starts, and the queue
				// advances below if backupService is still null.
				if (FeralGameActivityInterface.nativeGetBuildType()) {
					// The checker, policy and callback are built once and reused on later runs;
					// the callback starts with allowed set to false.
					if (activity.backupService == null) {
						Object random = LicenseCheckerHelper.random;
						byte[] blob = HostActivity.encodedBlob;
						String packageName = activity.getPackageName();

						AESObfuscator obfustication = new AESObfuscator(blob, packageName, Settings.Secure.ANDROID_ID);

						LicensePolicy policy = new LicensePolicy(activity, obfustication);
						activity.backupService = new LicenseCheckerHelper(activity, policy);
						activity.storageHelper = new LicenseCallback();
						activity.storageHelper.target = activity;
						activity.storageHelper.allowed = false;
					}

					LicenseCheckerHelper backupService = activity.backupService;
					LicenseCallback callback = activity.storageHelper;

						// Synchronizing on the checker keeps the handler creation, the queue offer
						// and the native call together against other code that locks the same
						// object.
						synchronized (backupService) {
							// Each run creates a new response handler with a fresh random int from
							// LicenseCheckerHelper.random.
							LicenseResponseHandler proxy = new LicenseResponseHandler(backupService.policy, new NullDeviceLimiter(), callback, LicenseCheckerHelper.random.nextInt(), backupService.packageName, backupService.versionCode);

							LicensePolicy policy = backupService.policy;

							// A cached response is allowed at once while it is still valid or retries remain.
							long currTime = System.currentTimeMillis();
							int fla = policy.lastResponseCode;
							// Example: with validUntil already past but errorCount 1 and
							// retryCount 3, the second condition holds and allow is still called.
							if ((fla == 2584 || fla == 21047) && (currTime <= policy.validUntil || policy.errorCount < policy.retryCount)) {
								callback.allow(2584);
							}
							// The request is queued whether or not allow was just called.
							backupService.pendingRequests.offer(proxy);
							backupService.host.getClass();
							FeralGameActivityInterface.nativePerformNotchCalibration(backupService);
						}
					}

				// While a checker exists, this case does not call runNextPendingTask.
				if (activity.backupService == null) {
					activity.runNextPendingTask();
				}
				break;

			case 21:
				activity = this.activity;

				// A non-zero clearDataRequestId defers work through a ResumeCallback with code 20
				// and a handler with code 0 until the activity is resumed, and the queue is not
				// advanced here.
				if (activity.clearDataRequestId != 0) {
					DialogResultHandler handler = new DialogResultHandler(activity, 0);

					ResumeCallback resumeCallback = new ResumeCallback(20, activity, handler);
					activity.runWhenResumed(true, resumeCallback);
					break;
				}
				activity.runNextPendingTask();
				break;

			case 22:
				activity = this.activity;
				// driveSyncStarted is set even when the helper is null, so sign-in is attempted at
				// most once.
				if (!activity.driveSyncStarted && activity.isGoogleSignInEnabled()) {
					PlayGamesAuthHelper helper = activity.googlePlay.helper;
					if (helper != null) {
						helper.signIn();
					}

					activity.driveSyncStarted = true;
				}

				activity.tryCompleteCloudSetup(false);
				// While cloudSetupPending is still true after tryCompleteCloudSetup, the queue
				// waits.
				if (!activity.cloudSetupPending) {
					activity.runNextPendingTask();
				}
				break;

			default:
				activity = this.activity;

				PlayBillingController billing = activity.billing;
				if (billing != null) {
					// Jobs 0 and 1 are scheduled with delays 150 and 100 only when native billing
					// is not loaded or no SKU details are cached; job 2 is scheduled with delay
					// 200 whenever billing exists.
					if (!billing.nativeLoaded.get()) {
						BillingJob job = new BillingJob(billing, 0);
						billing.scheduleTask(150, false, job, null);
					}
					PlayBillingController billing2 = activity.billing;
					if (billing2.skuDetailsMap.isEmpty()) {
						BillingJob job = new BillingJob(billing2, 1);
						billing2.scheduleTask(100, false, job, null);
					}

					BillingJob job = new BillingJob(billing2, 2);
					billing2.scheduleTask(200, false, job, null);
				}

				// The queue advances even when billing is null.
				activity.runNextPendingTask();

				break;
		}
	}
}
