/*
 * Shows a full-screen calibration screen where the user places a marker over the display notch,
 * then applies or resets a notch size override in native code. onCreateView wires the two buttons
 * and posts a DeferredAction that centres the marker once layout is done. NotchCalibrationDialog
 * updates notchOffset on each touch. onClick turns the offset into a signed, clamped size and then
 * dismisses.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrebex.framework.HostActivity;
import com.belrebex.framework.R;
import com.belrebex.nativeframework.FeralGameActivityInterface;

public class NotchCalibrationFragment extends BaseDialogFragment implements View.OnClickListener {
  public NotchCalibrationListener listener;
  public Button applyButton;
  public Button resetButton;
  public FeralNotchCalibrationView calibrationView;
  /**
   * Marker x position in calibration-view pixels, from 0 to the view width, written by the dialog
   * and by DeferredAction.
   */
  public int notchOffset;

  public NotchCalibrationFragment() {}

  public NotchCalibrationFragment(int i) {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new NotchCalibrationDialog(this, getActivity());
    Window window = dialog.getWindow();
    if (window != null) {
      HostActivity.hideSystemUi(window);
      window.setType(LayoutParams.TYPE_APPLICATION_PANEL);

      window.setFlags(
        LayoutParams.FLAG_FULLSCREEN
          | LayoutParams.FLAG_KEEP_SCREEN_ON,
        LayoutParams.FLAG_FULLSCREEN
          | LayoutParams.FLAG_KEEP_SCREEN_ON
      );
    }

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.notch_calibration_dialog, null);
    ((RelativeLayout)view.findViewById(R.id.notch_calibration)).setBackgroundColor(Color.BLACK);
    calibrationView = (FeralNotchCalibrationView)view.findViewById(R.id.calibration);
    applyButton = (Button)view.findViewById(R.id.apply_calibration);
    resetButton = (Button)view.findViewById(R.id.reset_calibration);

    applyButton.setOnClickListener(this);
    resetButton.setOnClickListener(this);

    calibrationView.post(new DeferredAction(NotchCalibrationFragment.this, 0));

    return view;
  }

  @Override
  public void onClick(View view) {
    // Both buttons act only when a listener is set, but every click reaches dismiss below.
    if (view == applyButton && listener != null) {
      int size;
      Display display = getActivity().getWindowManager().getDefaultDisplay();
      // Width 1000 under ROTATION_270: offset 100 gives -100 and offset 900 gives 1000-900 = 100.
      // Under other rotations the signs swap: offset 900 gives 900-1000 = -100 and offset 100
      // gives 100.
      if (display.getRotation() == Surface.ROTATION_270) {
        size = (notchOffset < calibrationView.getWidth() - notchOffset)
          ? -notchOffset : calibrationView.getWidth() - notchOffset;
      }
      else {
        size = (notchOffset >= calibrationView.getWidth() - notchOffset)
          ? notchOffset - calibrationView.getWidth() : notchOffset;
      }
      // The size is clamped to a quarter of the width; with width 1000, a size of 400 becomes 250
      // and -400 becomes -250.
      int limit = calibrationView.getWidth()/4;
      size = Math.min(Math.max(-limit, size), limit);
      FeralGameActivityInterface.nativeSetNotchSizeOverride(size);
    }
    else if (view == resetButton && listener != null) {
      // Zero is the value sent to reset the override.
      FeralGameActivityInterface.nativeSetNotchSizeOverride(0);
    }

    dismiss();
  }
}
