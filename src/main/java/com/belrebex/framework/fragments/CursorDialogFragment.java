/*
 * Shows a transparent, full-screen panel dialog that holds a mouse capture view, lets input pass
 * to the windows behind it and hides the system pointer. A caller sets styleRes, and optionally
 * cursorIcon, before the dialog is created. onCreateView inflates the layout, gives cursorIcon to
 * the capture view and calls updatePointerIcon. updatePointerIcon builds one blank PointerIcon on
 * first use and reuses it on later calls.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.belrebex.framework.R;
import com.belrebex.nativeframework.types.CursorIcon;

public class CursorDialogFragment extends DialogFragment {
  public View rootView;
  public int styleRes;
  /**
   * Null until onCreateView finds it; updatePointerIcon does nothing while it is null.
   */
  public FeralMouseCaptureView captureView;
  public CursorIcon cursorIcon;
  public PointerIcon blankPointerIcon;

  public CursorDialogFragment() {}

  public CursorDialogFragment(int i) {}

  // Hides the system pointer behind a blank icon while the capture view is shown
  public void updatePointerIcon() {
    if (captureView != null) {
      if (blankPointerIcon == null) {
        // A newly created ARGB_8888 bitmap starts fully transparent, so this 3x3 icon with its
        // hotspot at 0,0 draws nothing.
        Bitmap cursor = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        blankPointerIcon = PointerIcon.create(cursor, 0, 0);
      }

      // Both views get the icon because the pointer shape comes from whichever view is under the
      // pointer.
      rootView.setPointerIcon(blankPointerIcon);
      captureView.setPointerIcon(blankPointerIcon);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), styleRes);
    Window window = dialog.getWindow();
    if (window != null) {
      window.setType(LayoutParams.TYPE_APPLICATION_PANEL);
      window.setBackgroundDrawableResource(R.color.transparent_color);

      // These flags are set the same way as in the background dialog, except that
      // WATCH_OUTSIDE_TOUCH replaces KEEP_SCREEN_ON.
      window.setFlags(
        LayoutParams.FLAG_FULLSCREEN
      | LayoutParams.FLAG_NOT_FOCUSABLE
      | LayoutParams.FLAG_NOT_TOUCHABLE
      | LayoutParams.FLAG_NOT_TOUCH_MODAL
      | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        LayoutParams.FLAG_FULLSCREEN
      | LayoutParams.FLAG_NOT_FOCUSABLE
      | LayoutParams.FLAG_NOT_TOUCHABLE
      | LayoutParams.FLAG_NOT_TOUCH_MODAL
      | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

      WindowManager.LayoutParams params = window.getAttributes();
      // A dimAmount of 0 keeps the app underneath from being darkened, even if the style asks for
      // dimming.
      params.dimAmount = 0f;
      window.setAttributes(params);
    }

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.cursor_dialog, container, false);

    captureView = (FeralMouseCaptureView) rootView.findViewById(R.id.capture_view);
    // cursorIcon is handed over only when it and the capture view both exist; otherwise the
    // capture view keeps whatever icon it had.
    if (cursorIcon != null) {
      if (captureView != null) {
        captureView.setCursorIcon(cursorIcon);
        updatePointerIcon();
      }
    }
    updatePointerIcon();

    return rootView;
  }
}
