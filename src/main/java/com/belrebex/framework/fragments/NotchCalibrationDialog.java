/*
 * Full-screen dialog that moves its owner fragment's notch marker to each touch position and
 * redraws the calibration view.
 */
package com.belrebex.framework.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;

import com.belrebex.framework.R;

public final class NotchCalibrationDialog extends Dialog {
  public final NotchCalibrationFragment owner;
  public NotchCalibrationDialog(NotchCalibrationFragment owner, Activity activity) {
    super(activity, R.style.full_screen_dialog);
    this.owner = owner;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    NotchCalibrationFragment owner = this.owner;
    // The touch x is clamped to the range 0 to the view width; on a 1000-pixel view, x = -20 gives
    // 0 and x = 1200 gives 1000.
    owner.notchOffset = Math.min(owner.calibrationView.getWidth(), Math.max(0, (int)event.getX()));
    owner.calibrationView.notchX = owner.notchOffset;
    owner.calibrationView.postInvalidate();
    return true;
  }
}
