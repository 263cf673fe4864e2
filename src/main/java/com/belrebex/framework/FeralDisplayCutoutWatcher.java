/*
 * Passes the display cutout rectangles to native code whenever the decor view receives window
 * insets. The constructor installs the listener and requests an insets pass so that a first report
 * follows. Each callback splits the rectangles into four parallel arrays of left, top, right and
 * bottom edges, then has the activity update its screen bounds.
 */
package com.belrebex.framework;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public class FeralDisplayCutoutWatcher implements View.OnApplyWindowInsetsListener {
    public final FeralGameActivity activity;

    public FeralDisplayCutoutWatcher(FeralGameActivity _activity) {
        this.activity = _activity;
        _activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
        _activity.getWindow().getDecorView().requestApplyInsets();
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (insets != null) {
            final DisplayCutout displayCutout = insets.getDisplayCutout();
            // Posted to the view's queue, so updateScreenBounds runs before the cutouts reach
            // native code.
            v.post(() -> {
                // Without a cutout the list is empty, and native code is told there are none.
                final List<Rect> list = displayCutout != null ? displayCutout.getBoundingRects() : new ArrayList<Rect>();
                if (list.size() > 0) {
                    // The same index in all four arrays describes one rectangle. For example,
                    // Rect(400, 0, 680, 80) becomes left[0]=400, top[0]=0, right[0]=680,
                    // bottom[0]=80.
                    final float[] cutoutLeftArr = new float[list.size()];
                    final float[] cutoutTopArr = new float[list.size()];
                    final float[] cutoutRightArr = new float[list.size()];
                    final float[] cutoutBottomArr = new float[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        Rect iCutoutRect = list.get(i);
                        cutoutLeftArr[i] = iCutoutRect.left;
                        cutoutTopArr[i] = iCutoutRect.top;
                        cutoutRightArr[i] = iCutoutRect.right;
                        cutoutBottomArr[i] = iCutoutRect.bottom;
                    }
                    FeralDisplayCutoutWatcher.setCutouts(list.size(), cutoutLeftArr, cutoutTopArr, cutoutRightArr, cutoutBottomArr);
                } else {
                    FeralDisplayCutoutWatcher.setCutouts(0, new float[0], new float[0], new float[0], new float[0]);
                }
            });
        }
        this.activity.updateScreenBounds();
        // Returned unchanged, so the insets are not consumed here.
        return insets;
    }

    public static void setCutouts(int count, float[] left, float[] top, float[] right, float[] bottom) {
        nativeSetCutouts(count, left, top, right, bottom);
    }

    private static native void nativeSetCutouts(int i, float[] fArr, float[] fArr2, float[] fArr3, float[] fArr4);
}
