package actions;

import com.belrebex.framework.BillingManager;

/**
 * Finishes the backup setup once the activity is resumed, as a declined retry does.
 */
public final class ResumeAction implements Runnable {
    public final BillingManager manager;
    public final int mode;

    public ResumeAction(BillingManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Every run reports the same fixed value 2, whatever state the manager or caller is in.
        manager.onSetupFinished(2);
    }
}
