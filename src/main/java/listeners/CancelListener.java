package listeners;

import com.belrebex.framework.AssetPacksHandler;
import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.DialogResultListener;

/**
 * Dialog listener; mode 3 is the cancel button of the asset pack progress dialog: it closes the
 * dialog and quits the game.
 */
public final class CancelListener implements DialogResultListener {
    public final Object owner;
    public final int mode;

    public CancelListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final boolean onDialogResult(CommonDialogFragment dialog, int buttonId, int resultCode, Object[] arguments) {
        // The owner is always treated as an AssetPacksHandler, whatever the mode is.
        AssetPacksHandler handler = (AssetPacksHandler) this.owner;
        // Stops waiting before the process exits.
        handler.stopWaitingForProgress();
        // Quits as the retry dialog's quit button does (TaskCallback mode 0).
        System.exit(3);
        return false;
    }
}
