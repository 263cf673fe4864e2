package runnables;

import com.belrebex.framework.AssetPacksHandler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.IOException;

/**
 * Runnable posted with a delay; mode 6 is the asset pack handler's check, 20 seconds after it was
 * made, that the pack states can still be read while the progress dialog is up.
 */
public final class DelayedTask implements Runnable, OnFailureListener {
    public final Object owner;
    public final int mode;

    public DelayedTask(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Runs 20 seconds after the task was made. Nothing happens if the dialog is gone or the
        // activity is not resumed by then.
        AssetPacksHandler handler = (AssetPacksHandler) this.owner;
        // Only while the progress dialog is up and the activity is shown.
        if (handler.progressDialog != null && handler.context.resumed) {
            // Only failure is watched. The pack states are requested just to see whether reading
            // them still fails.
            AssetPackManagerFactory.getInstance(handler.context).getPackStates(handler.requestedBundles).addOnFailureListener(this);
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        AssetPacksHandler handler = (AssetPacksHandler) this.owner;
        exception.printStackTrace();
        // Only an IllegalStateException or IOException wrapped by the task stops waiting; other
        // failures are only logged.
        if (exception instanceof RuntimeExecutionException) {
            // The task wraps the real error, so the cause decides whether waiting stops.
            Throwable cause = exception.getCause();
            if (cause instanceof IllegalStateException || cause instanceof IOException) {
                // cancelLoadBundle ignores core packs, so these calls cancel only non-core packs
                // that are still loading.
                handler.cancelLoadBundle("data_core");
                handler.cancelLoadBundle("data_support1");
                handler.cancelLoadBundle("data_support2");
                handler.cancelLoadBundle("data_support3");
                // Waiting stops only after the non-core packs are cancelled.
                handler.stopWaitingForProgress();
            }
        }
    }
}
