package app.tasks;

import com.belrebex.framework.HostActivity;
import com.belrebex.framework.R;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogResultListener;

/**
 * Asks, once the activity is resumed, whether the user data folder may be cleared; button 1 clears
 * it, button 2 keeps it, and the listener hears which.
 */
public final class ResumeCallback implements Runnable {
    public final int kind;
    public final HostActivity activity;
    public final DialogResultListener listener;

    public ResumeCallback(int kind, HostActivity activity, DialogResultListener listener) {
        this.kind = kind;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Strings are looked up when this runs, so they follow the locale current then. The order
        // is message, explanation, confirm, cancel.
        CommonDialogFragment.createTwoButton(activity, listener,
                activity.getString(R.string.clear_user_data_message),
                activity.getString(R.string.clear_user_data_explanation),
                activity.getString(R.string.clear_user_data_confirm),
                activity.getString(R.string.CANCEL_KEY));
    }
}
