/*
 * Robolectric tests that drive MainActivity's alert dialogs the way the engine does. start builds
 * six components through createComponent and fills their fields, and show opens a dialog holding
 * them and drains the main looper. Each test then presses buttons, posts updates or lets a timeout
 * run, and checks the calls recorded by EngineStandIn. A finished dialog reports through
 * nativeDialogComplete as dialog id, button callback id, an array with one value per component,
 * and a cancelled flag. The last two tests measure StaticGridView directly, outside any dialog.
 */
package com.belrebex.framework;

import static com.belrebex.framework.DialogTestSupport.await;
import static com.belrebex.framework.DialogTestSupport.press;
import static com.belrebex.framework.DialogTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.belrebex.framework.fragments.CheckboxesDialogComponent;
import com.belrebex.framework.fragments.CommonDialogFragmentBase;
import com.belrebex.framework.fragments.DatePickerDialogComponent;
import com.belrebex.framework.fragments.ProgressComponent;
import com.belrebex.framework.fragments.SpinnerComponent;
import com.belrebex.framework.fragments.TextInputComponent;
import com.belrebex.framework.fragments.TextMessageComponent;
import com.belrebex.framework.layoutComponents.StaticGridView;
import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface;
import com.belrebex.nativeframework.fragments.FeralCommonDialogInterface.Component;

import engine.EngineStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    private MainActivity activity;
    /**
     * Order matters: tests index this array, and the values array reported on completion follows
     * the same order, so values[i] belongs to components[i].
     */
    private Component[] components;

    @Before
    public void start() {
        // The activity comes from the shared DialogTestSupport helper, which CloudDriveSyncTest
        // also uses.
        activity = DialogTestSupport.start();
        // The engine builds each component and fills its fields.
        ProgressComponent progress = (ProgressComponent) FeralCommonDialogInterface.createComponent(1);
        progress.mPercent = 0.1f;
        // Going by the casts, type codes 1 to 6 yield progress, checkboxes, text input, spinner,
        // message and date picker in that order.
        CheckboxesDialogComponent checkboxes = (CheckboxesDialogComponent) FeralCommonDialogInterface.createComponent(2);
        checkboxes.mLabels = new String[] {"Subtitles", "Vibration"};
        checkboxes.mValues = new boolean[] {false, true};
        checkboxes.mIDs = new String[] {"subs", "vib"};
        // This id comes back as the first argument of nativeCheckboxesChangedCallback in
        // switchChangeGoesToTheCallback.
        checkboxes.mOnChangedCallbackID = 9;
        TextInputComponent text = (TextInputComponent) FeralCommonDialogInterface.createComponent(3);
        text.mValue = "Agent";
        SpinnerComponent spinner = (SpinnerComponent) FeralCommonDialogInterface.createComponent(4);
        spinner.mOptions = new String[] {"Easy", "Hard"};
        // Selects "Hard", so the spinner's slot in the result holds the index 1, not the label.
        spinner.mValue = 1;
        TextMessageComponent message = (TextMessageComponent) FeralCommonDialogInterface.createComponent(5);
        message.mTitle = "Note";
        message.mMessage = "Saved";
        message.mTitleColor = -1;
        message.mMessageColor = -1;
        DatePickerDialogComponent date = (DatePickerDialogComponent) FeralCommonDialogInterface.createComponent(6);
        components = new Component[] {progress, checkboxes, text, spinner, message, date};
    }

    /**
     * The timeout is in seconds as these tests use it: 1.5 closes after 1500 ms of looper time, 0
     * completes without showing, and -1 leaves the dialog open until a button press or a hide.
     * Callback ids pair with labels by position, so "OK" reports 7 and "Back" reports 8.
     */
    private int show(float timeout) {
        int id = activity.showAlertDialog("Title", "Message", "Detail", new String[] {"OK", "Back"}, new int[] {7, 8}, components, timeout);
        // The show is posted to the main thread, so the looper must run before getDialogByID can
        // find the dialog.
        ShadowLooper.idleMainLooper();
        return id;
    }

    @Test
    public void buttonPressReportsEachComponentValue() throws Exception {
        int id = show(-1);
        CommonDialogFragmentBase dialog = CommonDialogFragmentBase.getDialogByID(id);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Title", ((TextView) view(id, R.id.dialog_title)).getText().toString());
        // Opening a dialog tells the engine that a dialog is open.
        assertArrayEquals(new Object[] {true}, EngineStandIn.last("nativeSetDialogsOpen"));
        ((DatePickerDialogComponent) components[5]).datePicker.updateDate(2020, 2, 5);

        // Button 1 is "OK", whose callback id 7 is checked in args[1].
        press(id, 1);
        Object[] args = await("nativeDialogComplete", 1);
        assertEquals(id, args[0]);
        assertEquals(7, args[1]);
        // A button press is not a cancellation.
        assertEquals(false, args[3]);
        Object[] values = (Object[]) args[2];
        // Progress and message components carry no value, so their slots are null.
        assertNull(values[0]);
        assertArrayEquals(new boolean[] {false, true}, (boolean[]) values[1]);
        assertEquals("Agent", values[2]);
        assertEquals(1, values[3]);
        assertNull(values[4]);
        // The date is packed as day in the low 8 bits, month from bit 8 and year from bit 16.
        // updateDate takes a zero-based month, so 2 comes back as 3: 5 + 3·256 + 2020·65536 =
        // 132383493.
        assertEquals(5 | 3 << 8 | 2020 << 16, values[5]);
        // The engine took the result, so the dialog stays until it hides it.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void switchChangeGoesToTheCallback() {
        show(-1);
        CheckboxesDialogComponent checkboxes = (CheckboxesDialogComponent) components[1];
        // Asks the adapter for row 0's Switch directly, as the grid would when laying it out.
        Switch row = (Switch) checkboxes.gridView.getAdapter().getView(0, null, checkboxes.gridView);
        // Checking the switch fires its listener, which reports callback id 9, the row's id and
        // the new value.
        row.setChecked(true);
        assertArrayEquals(new Object[] {9, "subs", true}, EngineStandIn.last("nativeCheckboxesChangedCallback"));
        // The listener also writes the new value into the component's own array.
        assertTrue(checkboxes.mValues[0]);
        // Recycled for the other row, the switch takes that row's value and then stands for it.
        checkboxes.mValues[1] = false;
        // Rebinding the same switch to row 1 sets it from mValues[1], which is false. The next
        // assert shows that this rebind does not touch row 0's stored value.
        checkboxes.gridView.getAdapter().getView(1, row, checkboxes.gridView);
        assertTrue(checkboxes.mValues[0]);
        // After the rebind, a check on the switch belongs to row 1 and reports "vib".
        row.setChecked(true);
        assertArrayEquals(new Object[] {9, "vib", true}, EngineStandIn.last("nativeCheckboxesChangedCallback"));
        // Only two reports, so setting the switch's state during the rebind did not reach the
        // callback.
        assertEquals(2, EngineStandIn.count("nativeCheckboxesChangedCallback"));
    }

    @Test
    public void emptySpinnerReportsNoSelection() throws Exception {
        ((SpinnerComponent) components[3]).mOptions = new String[0];
        // Presses "OK" on a dialog whose spinner has no options.
        press(show(-1), 1);
        // With no options, the spinner slot reports -1, even though mValue was left at 1.
        assertEquals(-1, ((Object[]) await("nativeDialogComplete", 1)[2])[3]);
    }

    @Test
    public void messageAndButtonSetAfterShowingAppear() throws Exception {
        // No message, no detail and no components; the dialog has a single button.
        int id = activity.showAlertDialog("Title", null, null, new String[] {"OK"}, new int[] {7}, null, -1);
        ShadowLooper.idleMainLooper();
        // The scroll area stays hidden while there is no message text to show.
        assertEquals(View.GONE, view(id, R.id.dialog_scroll_content).getVisibility());
        // The argument order is title, message, detail; only the message is set here.
        activity.setAlertMessage(id, null, "Saved", null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(id, R.id.dialog_scroll_content).getVisibility());

        // Adds a second button: position 2, labelled from the CANCEL_KEY string, with callback id
        // 4. Buttons are found by the tag equal to their position.
        CommonDialogFragmentBase.getDialogByID(id).setButton(2, R.string.CANCEL_KEY, 4, true);
        Button cancel = CommonDialogFragmentBase.getDialogByID(id).getView().findViewWithTag(2);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(activity.getString(R.string.CANCEL_KEY), cancel.getText().toString());
        press(id, 2);
        // Pressing the added button reports its callback id 4.
        assertEquals(4, await("nativeDialogComplete", 1)[1]);
    }

    @Test
    public void timeoutZeroCompletesAtOnceAndShowsNothing() throws Exception {
        int id = show(0);
        // Completion with button 0, no values and cancelled set to true.
        assertArrayEquals(new Object[] {id, 0, null, true}, await("nativeDialogComplete", 1));
        // A zero timeout completes before any dialog is registered under the id.
        assertNull(CommonDialogFragmentBase.getDialogByID(id));
    }

    @Test
    public void positiveTimeoutClosesTheDialogAsCancelled() throws Exception {
        int id = show(1.5f);
        assertTrue(CommonDialogFragmentBase.getDialogByID(id).getDialog().isShowing());
        // Nothing is reported before the timeout elapses.
        assertEquals(0, EngineStandIn.count("nativeDialogComplete"));
        // Advances the looper's clock by exactly the 1.5 second timeout.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertArrayEquals(new Object[] {id, 0, null, true}, await("nativeDialogComplete", 1));
        assertNull(CommonDialogFragmentBase.getDialogByID(id));
        // Closing the last dialog tells the engine that no dialog is open.
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeSetDialogsOpen"));
    }

    @Test
    public void hideReportsTheEnginesButtonNotCancelled() throws Exception {
        int id = show(-1);
        // The engine closes the dialog itself, giving callback 8 and cancelled false; both are
        // echoed in the report.
        activity.hideAlertDialog(id, 8, false);
        assertArrayEquals(new Object[] {id, 8, null, false}, await("nativeDialogComplete", 1));
        assertNull(CommonDialogFragmentBase.getDialogByID(id));
    }

    @Test
    public void updatesReachTheOpenDialog() {
        int id = show(-1);
        // A null argument leaves that field as it was, which is why the message stays "Message"
        // below.
        activity.setAlertMessage(id, "New title", null, "New detail");
        // A fraction of 0.5 becomes half of the bar's maximum; the label "Copying" goes to the
        // progress component's title.
        activity.setAlertProgress(id, "Copying", "file 2", 0.5f, 0);
        // Code 5, the code the message component was created with, hides components[4], while the
        // spinner stays visible.
        activity.setAlertComponentVisibility(id, 5, -1, false);
        // Disables the button with tag 2 ("Back"); button 1 stays enabled.
        activity.setAlertDialogButton(id, 2, false);
        ShadowLooper.idleMainLooper();
        assertEquals("New title", ((TextView) view(id, R.id.dialog_title)).getText().toString());
        assertEquals("Message", ((TextView) view(id, R.id.dialog_message)).getText().toString());
        assertEquals("New detail", ((TextView) view(id, R.id.dialog_explanation)).getText().toString());
        ProgressComponent progress = (ProgressComponent) components[0];
        assertEquals(progress.progressBar.getMax() / 2, progress.progressBar.getProgress());
        assertEquals("Copying", progress.titleView.getText().toString());
        assertEquals(View.GONE, components[4].getView().getVisibility());
        assertEquals(View.VISIBLE, components[3].getView().getVisibility());
        Button back = CommonDialogFragmentBase.getDialogByID(id).getView().findViewWithTag(2);
        assertFalse(back.isEnabled());
        assertTrue(((Button) CommonDialogFragmentBase.getDialogByID(id).getView().findViewWithTag(1)).isEnabled());
    }

    @Test
    public void gridRowsAreAsTallAsTheirWrappedItems() {
        // Inflating dialog_checkboxes gives the grid with the settings that layout gives it.
        StaticGridView grid = (StaticGridView) activity.getLayoutInflater().inflate(R.layout.dialog_checkboxes, null).findViewById(R.id.checkGridview);
        grid.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"a", "b", "c", "d", "e"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A label that wraps: the narrower the row, the taller it is.
                return new View(activity) {
                    @Override
                    protected void onMeasure(int widthSpec, int heightSpec) {
                        // Height is 8000 divided by width, so a 200-pixel cell is 40 tall.
                        // Math.max keeps a zero-width measure pass from dividing by zero.
                        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), 8000 / Math.max(1, View.MeasureSpec.getSize(widthSpec)));
                    }
                };
            }
        });
        // Exact width, unspecified height: the grid chooses its own height from its rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 400, grid.getMeasuredHeight());
        assertEquals(2, grid.getNumColumns());
        // All five items are laid out. Each row is sized to its wrapped item, so no row is cut
        // off. With two columns that makes three rows.
        assertEquals(4, grid.getLastVisiblePosition());
    }

    @Test
    public void gridKeepsAnExplicitColumnWidthAndTakesNoAdapter() {
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Auto-fit columns of 100 pixels, set by the layout or by code.
        StaticGridView fromLayout = new StaticGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.numColumns, "auto_fit").addAttribute(android.R.attr.columnWidth, "100px").build());
        StaticGridView fromCode = new StaticGridView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.numColumns, "auto_fit").build());
        fromCode.setColumnWidth(100);
        for (StaticGridView grid : new StaticGridView[] {fromLayout, fromCode}) {
            // MATCH_PARENT width and WRAP_CONTENT height.
            grid.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // Measured before any adapter is set.
            grid.measure(width, height);
            // The first measure above ran with no adapter. This second measure checks that the
            // explicit width is still used once items exist.
            grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d", "e"}));
            grid.measure(width, height);
            // 400 / 100 = 4 columns, whether the width came from the attribute or from
            // setColumnWidth.
            assertEquals(4, grid.getNumColumns());
            // A null adapter is accepted and cleared.
            grid.setAdapter(null);
            assertNull(grid.getAdapter());
        }
    }
}
