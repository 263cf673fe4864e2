/*
 * Failure listener whose onFailure does nothing, so the task's exception is dropped.
 */
package app.drive;

import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreFailureListener implements OnFailureListener {
    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
    }
}
