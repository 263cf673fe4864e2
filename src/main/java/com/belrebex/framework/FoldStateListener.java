/*
 * Receives window layout updates and tells native code whether the display has a fold feature, and
 * whether that differs from the previous update. The previous folded value is kept in the
 * listener, so the first update is compared against false.
 */
package com.belrebex.framework;

import com.belrebex.nativeframework.FeralGameActivityInterface;

import java.util.Iterator;

import androidx.core.util.Consumer;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

public final class FoldStateListener implements Consumer {
    public boolean wasFolded = false;

    @Override
    public final void accept(Object value) {
        Iterator iterator = ((WindowLayoutInfo) value).getDisplayFeatures().iterator();

        // Folded as soon as the layout reports any fold feature
        boolean folded;
        while (true) {
            if (!iterator.hasNext()) {
                folded = false;
                break;
            }

            if ((FoldingFeature) iterator.next() != null) {
                folded = true;
                break;
            }
        }

        boolean changed;
        if (this.wasFolded != folded) {
            changed = true;
        } else {
            changed = false;
        }

        // This is stored before the native call, so the next update compares against the current
        // one.
        this.wasFolded = folded;
        FeralGameActivityInterface.nativeOnFoldStateChange(folded, changed);
    }
}
