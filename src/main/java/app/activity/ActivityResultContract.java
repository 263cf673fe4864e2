/*
 * Abstract contract that builds an Intent from an input and parses a result code plus returned
 * Intent into an output; getSynchronousResult returns null here.
 */
package app.activity;

import app.task.TaskExecutor;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object input);

    public TaskExecutor getSynchronousResult(Context context, Object input) {
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent activityResult);
}
