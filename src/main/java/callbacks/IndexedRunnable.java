package callbacks;

import android.graphics.Rect;
import android.view.DisplayCutout;

import com.belrebex.framework.FeralBillingClientAPI;
import com.belrebex.framework.PlayBillingController;
import com.belrebex.framework.PurchaseUpdateRunnable;
import com.belrebex.nativeframework.FeralDisplayCutoutWatcherInterface;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runnable whose meaning depends on mode: 11 reports a display cutout, 21 refuses a purchase of an unknown product, 22 follows
 * a pending purchase in the background until the store completes or drops it.
 */
public final class IndexedRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object argument;

    public IndexedRunnable(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    /** DisplayCutoutWatcher's form: mode 11 with the display's cutout. */
    public IndexedRunnable(Object target, int mode, Object argument, boolean flag) {
        this(mode, target, argument);
    }

    @Override
    public final void run() {
        // Any mode other than 11, 21 or 22 does nothing.
        switch (mode) {
            case 11:
                // The cutout's rectangles go to native code as parallel arrays, in the order the
                // interface names them: lefts, rights, tops, bottoms.
                if (argument != null) {
                    List<Rect> rects = ((DisplayCutout) argument).getBoundingRects();
                    // An empty rectangle list also sends nothing to native code.
                    if (rects.size() > 0) {
                        float[] lefts = new float[rects.size()];
                        float[] rights = new float[rects.size()];
                        float[] tops = new float[rects.size()];
                        float[] bottoms = new float[rects.size()];
                        for (int i = 0; i < rects.size(); i++) {
                            Rect rect = rects.get(i);
                            // The int pixel edges are widened to float.
                            lefts[i] = rect.left;
                            rights[i] = rect.right;
                            tops[i] = rect.top;
                            bottoms[i] = rect.bottom;
                        }
                        FeralDisplayCutoutWatcherInterface.nativeSetCutouts(rects.size(), lefts, rights, tops, bottoms);
                    }
                }
                return;
            case 21:
                ((PlayBillingController) target).completePurchaseRequest(1, (String) argument);
                return;
            case 22:
                PlayBillingController controller = (PlayBillingController) target;
                // The purchase is queued on every call, even when the repeating check already
                // exists.
                controller.pendingPurchases.add((FeralBillingClientAPI.Purchase) argument);
                // One repeating check serves every pending purchase, every 5 seconds.
                if (controller.timeoutFuture == null) {
                    // The future is stored, so only the first pending purchase starts the check.
                    controller.timeoutFuture = controller.serialExecutor.schedule(new PurchaseUpdateRunnable(controller, 0), 5, 5, TimeUnit.SECONDS);
                }
                return;
        }
    }
}
