/*
 * Runs one of four fragment follow-up steps at a later time, for example after being posted to a
 * view's queue, choosing the step from the action code given at construction. Each case casts the
 * target to the fragment type it expects, so a code paired with the wrong target type throws
 * ClassCastException when run.
 */
package com.belrebex.framework.fragments;

import android.view.View;

public final class DeferredAction implements Runnable {
  public final int action;
  public final View.OnCreateContextMenuListener target;
  public DeferredAction(View.OnCreateContextMenuListener target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public void run() {
    View.OnCreateContextMenuListener target = this.target;
    switch (action) {
      case 0:
        // Start the notch marker in the middle of the calibration view
        NotchCalibrationFragment notchCalibration = (NotchCalibrationFragment) target;
        // The width is only known after layout, which is why this step runs deferred; for example,
        // a 1000-pixel-wide view puts the notch at 500.
        notchCalibration.notchOffset = notchCalibration.calibrationView.getWidth()/2;
        notchCalibration.calibrationView.notchX = notchCalibration.notchOffset;
        notchCalibration.calibrationView.postInvalidate();
        break;
      case 1:
        BaseDialogFragment dialogTarget = (BaseDialogFragment) target;
        BaseDialogFragment.applyWindowFlags(dialogTarget);
        break;
      case 2:
        TextInputDialog textInput = (TextInputDialog) target;
        textInput.dismiss();
        break;
      default:
        // Any code other than 0 to 2 expects a TabListFragment target.
        TabListFragment tabList = (TabListFragment) target;
        tabList.listView.setItemChecked(tabList.selectedEntry, true);
        break;
    }
  }
}
