/*
 * Drives MainActivity's text entry in its two modes and checks the native calls that EngineStandIn
 * records. Passing false to showTextInputDialog opens a visible TextInputDialogFragment, and
 * passing true opens a live TextInputFragment; both are found under the tag "text_input". start
 * gets each test a fresh activity from DialogTestSupport. After each activity request the main
 * looper is idled, so that posted UI work runs before the assertions. The last test checks
 * LanguageInputFilter apart from any dialog, against the locales the activity keeps.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.LocaleList;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belrebex.framework.fragments.TextInputDialogFragment;
import com.belrebex.framework.fragments.TextInputFragment;
import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = DialogTestSupport.start();
    }

    @Test
    public void visibleDialogReportsTheAcceptedText() {
        activity.showTextInputDialog(false, 1, 0, false, "Name", "Bob", 20);
        // The fragment transaction is posted, so findFragmentByTag would return null without this
        // idle.
        ShadowLooper.idleMainLooper();
        TextInputDialogFragment dialog = (TextInputDialogFragment) activity.getFragmentManager().findFragmentByTag("text_input");
        assertTrue(dialog.getDialog().isShowing());
        // Opening the visible dialog reports an open overlay to the engine, and the start of text
        // input is reported once.
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeOverlayUpdated"));
        assertEquals(1, EngineStandIn.count("nativeTextInputStarted"));
        assertEquals("Bob", dialog.editText.getText().toString());

        // Replacing the text while the dialog is up is itself posted, so the looper is idled again
        // before the field is read.
        activity.setTextInputDialogText("Alice");
        ShadowLooper.idleMainLooper();
        assertEquals("Alice", dialog.editText.getText().toString());
        // The view tagged 1 is the accept control. The completion it sends carries the text set at
        // 46, not the initial "Bob". It also reports the overlay closed and clears
        // activity.textInputDialog.
        dialog.getView().findViewWithTag(1).performClick();
        assertArrayEquals(new Object[] {true, "Alice", false}, EngineStandIn.last("nativeTextInputComplete"));
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeOverlayUpdated"));
        assertNull(activity.textInputDialog);
    }

    @Test
    public void liveInputRelaysEditsKeysAndTouches() {
        activity.showTextInputDialog(true, 1, 0, false, "", "hi", 0);
        ShadowLooper.idleMainLooper();
        TextInputFragment input = (TextInputFragment) activity.getFragmentManager().findFragmentByTag("text_input");
        assertEquals(1, EngineStandIn.count("nativeTextInputStarted"));
        // Live input never reports an overlay, unlike the visible dialog at 42.
        assertEquals(0, EngineStandIn.count("nativeOverlayUpdated"));

        input.editText.append("!");
        // The edit "hi" to "hi!" is relayed with the old and new text, and the three numbers fit
        // an insertion at index 2 with 0 characters removed and 1 added.
        assertArrayEquals(new Object[] {"hi", "hi!", 2, 0, 1}, EngineStandIn.last("nativeTextInputUpdate"));
        // Back from the background, each edit still goes to the engine once.
        DialogTestSupport.controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        input.editText.append("?");
        // A count of 2 after the append of "?" shows that the resume did not register a second
        // relay for the same field.
        assertEquals(2, EngineStandIn.count("nativeTextInputUpdate"));
        // Deleting index 3 to 4 removes the "?" again, so the text is back to "hi!", which is what
        // the completion at 79 reports.
        input.editText.getText().delete(3, 4);
        input.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertArrayEquals(new Object[] {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN}, EngineStandIn.last("nativeDispatchTextInputKeyEvent"));
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, so this touch is left in progress when the input is hidden.
        input.getDialog().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1, EngineStandIn.count("nativeOnTouchEvent"));

        activity.hideTextInputDialog();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new Object[] {false, "hi!", true}, EngineStandIn.last("nativeTextInputComplete"));
        // The touch still in progress is cancelled.
        assertEquals(2, EngineStandIn.count("nativeOnTouchEvent"));
        assertNull(activity.textInputDialog);
    }

    @Test
    public void localeFilterReplacesOtherScriptsAndSymbols() {
        activity.setTextInputLocales(new String[] {"en", "ru"});
        // The locales set just above, English and Russian, are the ones the filter checks letters
        // against.
        LanguageInputFilter filter = new LanguageInputFilter(1, activity.textInputLocales);
        // A null result is the InputFilter way of keeping the source as typed, since both Latin
        // and Cyrillic letters belong to the given locales.
        assertNull(filter.filter("abcЖ", 0, 4, new SpannableStringBuilder(), 0, 0));
        // The CJK character and the symbol each become "_", while the letters in between stay
        // where they were.
        assertEquals("a_b_", filter.filter("a漢b\u263A", 0, 4, new SpannableStringBuilder(), 0, 0).toString());
        // An empty locale list replaces no letters, so only the effect of 0x1000 shows: "ab" comes
        // back in upper case.
        assertEquals("AB", new LanguageInputFilter(0x1000, LocaleList.getEmptyLocaleList()).filter("ab", 0, 2, new SpannableStringBuilder(), 0, 0).toString());
    }
}
