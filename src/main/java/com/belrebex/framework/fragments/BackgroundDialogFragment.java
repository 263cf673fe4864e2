/*
 * Shows a full-screen, transparent panel dialog that draws a themed backdrop and foreground image
 * while key and touch input pass through to the windows behind it. onCreateDialog builds the
 * window from the theme field. onCreateView then loads two drawables from the LOADING_SCREEN
 * styled attributes and shows or hides the dimmed view according to openDialogCount. The fragment
 * calls RegisterGlobalCallback with itself in onStart and UnregisterGlobalCallback in onStop.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.belrebex.framework.R;
import com.belrebex.framework.StyleableAttributes;

public class BackgroundDialogFragment extends BaseDialogFragment implements GlobalDialogCallback {
  /**
   * Style resource passed to the Dialog constructor; it must be set before the dialog is created,
   * because onCreateDialog reads it there.
   */
  public int theme;
  public View dimmedView;
  /**
   * Count of other open dialogs; any value above zero hides the dimmed view, and the shown code
   * reads it only when the layout is inflated.
   */
  public int openDialogCount = 0;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), theme);
    Window window = dialog.getWindow();
    if (window != null) {
      window.setType(LayoutParams.TYPE_APPLICATION_PANEL);
      window.setBackgroundDrawableResource(R.color.transparent_color);

      // Passing the same value as flags and mask turns on each listed flag and leaves the rest
      // unchanged; NOT_FOCUSABLE, NOT_TOUCHABLE and NOT_TOUCH_MODAL let input reach the windows
      // behind, and KEEP_SCREEN_ON stops the display sleeping while this window shows.
      window.setFlags(
        LayoutParams.FLAG_FULLSCREEN
          | LayoutParams.FLAG_NOT_FOCUSABLE
          | LayoutParams.FLAG_NOT_TOUCHABLE
          | LayoutParams.FLAG_NOT_TOUCH_MODAL
          | LayoutParams.FLAG_KEEP_SCREEN_ON,
        LayoutParams.FLAG_FULLSCREEN
          | LayoutParams.FLAG_NOT_FOCUSABLE
          | LayoutParams.FLAG_NOT_TOUCHABLE
          | LayoutParams.FLAG_NOT_TOUCH_MODAL
          | LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.background_dialog, container, false);

    // The attributes are read through the dialog's themed context, so the theme field decides
    // which drawables load.
    TypedArray attrs = getDialog().getContext().obtainStyledAttributes(StyleableAttributes.LOADING_SCREEN);
    Drawable subView;
    Drawable dimmedViewBackground;
    try {
      // Index 1 supplies the foreground image and index 0 the backdrop, in the order of
      // LOADING_SCREEN.
      subView = attrs.getDrawable(1);
      dimmedViewBackground = attrs.getDrawable(0);
    } finally {
      // Closing in finally releases the TypedArray even when reading a drawable throws.
      if (attrs != null) {
        attrs.close();
      }
    }

    // Either drawable may be absent from the theme; a missing one leaves that part of the layout
    // as inflated.
    if (subView != null) {
      ImageView imageView = view.findViewById(R.id.rompad);
      imageView.setImageDrawable(subView);
    }

    if (dimmedViewBackground != null) {
      view.setBackground(dimmedViewBackground);
    }

    dimmedView = view.findViewById(R.id.dimmed_view);
    if (dimmedView != null) {
      // While other dialogs are open, the dimmed view is hidden but keeps its layout space.
      dimmedView.setVisibility(openDialogCount > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    RegisterGlobalCallback(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    UnregisterGlobalCallback(this);
  }
}
