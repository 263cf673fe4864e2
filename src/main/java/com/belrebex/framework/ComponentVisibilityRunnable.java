/*
 * Shows or hides components of the dialog found by dialogId by setting their views to VISIBLE or
 * GONE. Nothing happens when no dialog has that id.
 */
package com.belrebex.framework;

import android.view.View;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;

@SuppressWarnings("unchecked")
public final class ComponentVisibilityRunnable implements Runnable {
    public final int dialogId;
    public final int componentType;
    public final int componentIndex;
    public final boolean visible;

    public ComponentVisibilityRunnable(int dialogId, int componentType, int componentIndex, boolean visible) {
        this.dialogId = dialogId;
        this.componentType = componentType;
        this.componentIndex = componentIndex;
        this.visible = visible;
    }

    @Override
    public final void run() {
        CommonDialogFragment dialogFragment = (CommonDialogFragment) CommonDialogFragmentBase.getDialogByID(dialogId);
        if (dialogFragment != null) {
            // Starts at -1 so that after the increment, index is the position in the whole
            // components list, counting components of every type.
            int index = -1;
            int newVisibility = visible ? View.VISIBLE : View.GONE;
            for (FeralCommonDialogInterface.Component component : dialogFragment.components) {
                index++;

                if (component.getType() != componentType)
                    continue;

                // A componentIndex of -1 affects every component of the type; otherwise only the
                // one at that overall position matches, e.g. 2 means the third component in the
                // list, and it must also have the type.
                if (componentIndex != -1 && index != componentIndex)
                    continue;

                final View view = component.getView();
                // Components without a view are skipped rather than failing the whole update.
                if (view == null)
                    continue;

                view.setVisibility(newVisibility);
            }
        }
    }
}
