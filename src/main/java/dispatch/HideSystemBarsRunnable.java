package dispatch;

import androidx.core.view.WindowInsetsCompat;

import com.belrebex.billing.WindowInsetsHandler;
import com.belrebex.framework.HostActivity;

/**
 * Mode 7 is WindowInsetsHandler's follow-up: when the latest insets still show the system bars,
 * the activity hides them again.
 */
public final class HideSystemBarsRunnable implements Runnable {
    public final Object target;
    public final int mode;

    public HideSystemBarsRunnable(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Every mode takes this path, so the target must always be a WindowInsetsHandler.
            case 7:
            default:
                WindowInsetsHandler insetsHandler = (WindowInsetsHandler) target;
                // Hides only while the bars still show, so a window already hidden is left alone.
                if (((WindowInsetsCompat) insetsHandler.lastInsets).isVisible(519)) {
                    HostActivity.hideSystemUi(((HostActivity) insetsHandler.activity).getWindow());
                }
                break;
        }
    }
}
