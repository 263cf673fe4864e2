/*
 * Forwards a completed push token task's result to native code when the task succeeded with a
 * non-null result.
 */
package app.activity;

import com.belrebex.nativeframework.firebase.FeralCloudMessagingServiceInterface;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Passes a newly obtained push token to native code.
public final class PushTokenListener implements OnCompleteListener
{
	@Override
	public final void onComplete(Task task) {
		Throwable exception = task.getException();
		if (exception == null) {
			task.isSuccessful();
			String token = (String) task.getResult();

			// With no exception, both success and a non-null result are still required before
			// forwarding.
			if (task.isSuccessful() && task.getResult() != null) {
				FeralCloudMessagingServiceInterface.nativeTokenObtained((String) task.getResult());
			}
		} else {
			exception.getMessage();
		}
	}
}
