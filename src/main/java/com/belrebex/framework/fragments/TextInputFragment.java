/*
 * Runs a nearly invisible dialog whose EditText receives soft-keyboard input and sends each edit
 * to native code, which returns the text to keep. Setters store the settings before the dialog
 * starts. onStart applies the input type, filters and current text. onTextChanged and
 * afterTextChanged keep the field equal to the text field. onDismiss reports the final text and
 * whether it was submitted. The host's dialogs-open state is set when the dialog is created and
 * cleared when it is dismissed.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.billing.ActivityHelper;
import com.belrebex.framework.HostActivity;
import com.belrebex.framework.LanguageInputFilter;
import com.belrebex.framework.R;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.fragments.FeralLiveTextInputInterface;

import java.util.ArrayList;

public class TextInputFragment extends FeralLiveTextInputInterface
  implements TextInputDialogInterface, TextWatcher, TextView.OnEditorActionListener {
  public ActivityHelper owner;
  public TextInputListener activity;
  public EditText editText;
  /**
   * Every write in this class keeps this non-null, so the toString and contentEquals calls on it
   * cannot fail on null.
   */
  public String text = "";
  public int inputType;
  public boolean singleLine;
  /**
   * Zero or less means onStart adds no length filter.
   */
  public int maxLength;
  public boolean submitOnEnter;
  /**
   * Set by onEditorAction just before dismissing and cleared on start and on dismissal; sent to
   * native code to tell a submit from a cancel.
   */
  public boolean submitted;
  public boolean restrictInput;
  public LocaleList locales;
  /**
   * A touch still in progress; on dismissal it is sent to native code as ACTION_CANCEL and then
   * cleared.
   */
  public MotionEvent pendingTouch = null;

  public TextInputFragment() {
    super();
  }

  @Override
  public void setInputType(int inputType) {
    this.inputType = inputType;
  }

  @Override
  public void setImeHintLocales(LocaleList locales) {
    this.locales = locales;
  }

  @Override
  public void setTextInputRequest(ActivityHelper owner) {
    this.owner = owner;
  }

  @Override
  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  @Override
  public void setUseLocaleFilter(boolean restrictInput) {
    this.restrictInput = restrictInput;
  }

  @Override
  public void showTextInput(String defaultText, HostActivity activity) {
    // The text field changes at once, but the EditText changes only on the UI thread and only if
    // the view already exists; otherwise onStart shows the text later.
    text = (defaultText != null) ? defaultText : "";
    final String newText = text;
    if (editText != null) {
      activity.runOnUiThread(() -> editText.setText(newText));
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new TextInputDialog(this, this, getActivity());
    Window window = dialog.getWindow();
    if (window != null) {
      // ADJUST_NOTHING keeps the app layout fixed when the keyboard opens, and ALWAYS_VISIBLE asks
      // for the keyboard whenever the window takes focus.
      window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

      window.addFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

      window.clearFlags(LayoutParams.FLAG_FULLSCREEN
        | LayoutParams.FLAG_BLUR_BEHIND
        | LayoutParams.FLAG_DIM_BEHIND);

      window.getAttributes().dimAmount = 0.0f;
      // Alpha 0.001 makes the dialog almost fully transparent, so the user sees the keyboard
      // rather than the field.
      window.getAttributes().alpha = 0.001f;
    }
    ((HostActivity)getActivity()).setDialogsOpen(true);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.input_dialog, container, false);
    editText = (EditText) view.findViewById(R.id.textInput);
    editText.setShowSoftInputOnFocus(true);
    editText.setImeHintLocales(locales);
    editText.setOnEditorActionListener(this);

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();

    Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        // A window flagged NOT_FOCUSABLE cannot hold focus or work with the keyboard, so the flag
        // is removed before the EditText asks for focus.
        window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
      }

      if (inputType != InputType.TYPE_NULL) {
        editText.setInputType(inputType);

        // Without the multi-line flag the field is limited to one line; TYPE_CLASS_TEXT alone
        // gives one line, while adding TYPE_TEXT_FLAG_MULTI_LINE skips this limit.
        if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_NULL) {
          editText.setMaxLines(1);
        }
      }

      // The filters are rebuilt on every start, so changes from setMaxLength or setUseLocaleFilter
      // take effect at the next start.
      ArrayList<InputFilter> filters = new ArrayList<>();
      if (0 < maxLength) {
        filters.add(new InputFilter.LengthFilter(maxLength));
      }
      if (restrictInput) {
        filters.add(new LanguageInputFilter(inputType, locales));
      }

      editText.setFilters(filters.toArray(new InputFilter[0]));

      if (singleLine) {
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_NONE);
      }

      if (text == null) {
        text = "";
      }
      // A restart removes the watcher added before, so each edit is relayed once.
      editText.removeTextChangedListener(this);
      editText.setText(text);
      editText.addTextChangedListener(this);
      editText.setEnabled(true);
      editText.requestFocus();
      editText.setSelection(editText.getText().length());

      submitted = false;
      // Native code hears of the start only when the host still holds a text input dialog owner.
      if (activity != null && ((HostActivity)activity).textInputDialog != null) {
        FeralGameActivityInterface.nativeTextInputStarted();
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (activity != null) {
      final ActivityHelper pendingOwner = owner;
      final boolean wasSubmitted = submitted;
      final String pendingText = text;
      final HostActivity hostActivity = ((HostActivity)activity);
      // The host's reference is cleared only if it still points at this fragment's owner, so a
      // newer owner that replaced it stays in place.
      if (pendingOwner == hostActivity.textInputDialog) {
        hostActivity.textInputDialog = null;
      }
      // When the owner's own owner is not a TextInputFragment, native code also gets an overlay
      // update after completion.
      boolean isImeRelay = pendingOwner.owner instanceof TextInputFragment;
      FeralGameActivityInterface.nativeTextInputComplete(wasSubmitted, pendingText, isImeRelay);
      if (!isImeRelay) {
        FeralGameActivityInterface.nativeOverlayUpdated(false);
      }
    }

    submitted = false;
    HostActivity activity = (HostActivity)getActivity();
    if (activity != null) {
      activity.setDialogsOpen(false);
    }

    // Cancel any touch that was still in progress when the dialog closed
    if (pendingTouch != null) {
      pendingTouch.setAction(MotionEvent.ACTION_CANCEL);
      nativeOnTouchEvent(pendingTouch);
      pendingTouch = null;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (activity != null) {
      // Native code gets the old text, the new text and the changed range, and returns the text to
      // keep, which may differ from what was typed; for example, typing c after ab gives start 2,
      // before 0 and count 1.
      text = FeralGameActivityInterface.nativeTextInputUpdate(text.toString(), s.toString(), start, before, count);
    }
    else {
      text = s.toString();
    }

    if (text == null) {
      text = "";
    }
  }

  @Override
  public void afterTextChanged(Editable et) {
    // In single-line mode a trailing newline empties the text, so "abc\n" becomes "".
    if (0 < et.length() && singleLine
      && et.charAt(et.length() - 1) == '\n') {
      text = "";
    }

    // When native code changed the text, the watcher is removed while the field is rewritten, so
    // the rewrite does not call onTextChanged again in a loop; the caret then moves to the end.
    if (!text.contentEquals(et.toString())) {
      editText.removeTextChangedListener(this);

      editText.setText(text);
      editText.setSelection(editText.getText().length());

      editText.addTextChangedListener(this);
    }
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    // Multi-line fields submit on any specific IME action, or on an action that carries a key
    // event when submitOnEnter is set; single-line fields never submit here.
    if (!singleLine && (actionId != EditorInfo.IME_ACTION_UNSPECIFIED || submitOnEnter && keyEvent != null)) {
      submitted = true;
      dismiss();
    }

    // Returning false lets the EditText's default action handling run as well.
    return  false;
  }
}
