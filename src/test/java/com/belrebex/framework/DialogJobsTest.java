/*
 * Checks the dialogs the engine asks the activity for: progress, custom layout, loading screen,
 * review prompt and clearing user data. Dialogs are found again through the
 * CommonDialogFragmentBase registry by their ids, and their buttons are pressed by slot tag.
 * Results that go out through the background executor are polled with await.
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

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrebex.framework.fragments.CommonDialogFragmentBase;
import com.belrebex.framework.fragments.NativeDialogFragment;
import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    /**
     * start() resets the recorded native calls after setup, so only the calls made by the test
     * itself are counted.
     */
    private MainActivity activity;

    @Before
    public void start() {
        activity = DialogTestSupport.start();
    }

    @Test
    public void progressDialogIsCreatedThenUpdatedAndItsButtonReports() throws Exception {
        // A fraction of 0.25 puts the bar at a quarter of its maximum. The trailing 5 comes back
        // to the engine when the button is pressed.
        int id = activity.showProgressDialog(0.25f, "Installing", "Please wait", "Stop", "step 1", 5);
        ShadowLooper.idleMainLooper();
        ProgressBar bar = (ProgressBar) view(id, R.id.fragment_progress_bar);
        assertEquals(bar.getMax() / 4, bar.getProgress());
        // While a progress dialog exists, the call updates it and returns the same id. A null
        // title or button keeps what was shown before.
        assertEquals(id, activity.showProgressDialog(0.5f, null, "Almost done", null, "step 2", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(bar.getMax() / 2, bar.getProgress());
        assertEquals("Installing", ((TextView) view(id, R.id.dialog_title)).getText().toString());
        assertEquals("Almost done", ((TextView) view(id, R.id.dialog_message)).getText().toString());
        assertEquals("step 2", ((TextView) view(id, R.id.fragment_progress_title)).getText().toString());

        // Slot 1 is the button labelled "Stop". The engine gets the id, the value 5 and false in
        // the fourth place.
        press(id, 1);
        Object[] args = await("nativeDialogComplete", 1);
        assertEquals(id, args[0]);
        assertEquals(5, args[1]);
        assertEquals(false, args[3]);

        // Hiding clears the activity's field and also removes the dialog from the id registry.
        activity.hideProgressDialog();
        ShadowLooper.idleMainLooper();
        assertNull(activity.progressDialog);
        assertNull(CommonDialogFragmentBase.getDialogByID(id));
    }

    @Test
    public void customDialogReportsTheTagOfTheButton() {
        // The layout is named by string, and the fragment is tagged with that same name.
        int id = activity.showCustomDialog("custom_dialog", true, false);
        ShadowLooper.idleMainLooper();
        NativeDialogFragment dialog = (NativeDialogFragment) activity.getFragmentManager().findFragmentByTag("custom_dialog");
        assertTrue(dialog.getDialog().isShowing());
        // The button reports the tag of the clicked view, "decline", together with the dialog's
        // id.
        dialog.getView().findViewWithTag("decline").performClick();
        assertArrayEquals(new Object[] {id, "decline"}, EngineStandIn.last("nativeDialogCompleteCustom"));
        // The layout may also be given to the constructor.
        NativeDialogFragment given = new NativeDialogFragment(R.layout.custom_dialog);
        given.show(activity.getFragmentManager(), "given");
        ShadowLooper.idleMainLooper();
        assertTrue(given.getDialog().isShowing());
    }

    @Test
    public void loadingScreenShowsAtStartAndHides() {
        // setup() already shows the loading screen, tagged "Loading".
        DialogFragment loading = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Loading");
        assertTrue(loading.getDialog().isShowing());
        activity.hideLoadingScreen();
        ShadowLooper.idleMainLooper();
        assertNull(activity.loadingScreen);
        assertNull(activity.getFragmentManager().findFragmentByTag("Loading"));
    }

    @Test
    public void reviewPromptOpensTheStorePageOnce() throws Exception {
        assertTrue(activity.onRequestPlaystoreReview());
        ShadowLooper.idleMainLooper();
        // The prompt's id is taken as the current value of FileSizeFormatter.sCounter.
        int id = FileSizeFormatter.sCounter;
        assertEquals(activity.getString(R.string.review_prompt_message), ((TextView) view(id, R.id.dialog_explanation)).getText().toString());
        press(id, 1);
        Intent store = null;
        // The store intent is started off the main thread, so this polls for up to 500 tries of 10
        // ms.
        for (int i = 0; i < 500 && store == null; i++) {
            Thread.sleep(10);
            store = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
        // A second request is refused, so the prompt opens only once.
        assertFalse(activity.onRequestPlaystoreReview());
    }

    @Test
    public void clearUserDataWipesAndReportsTheButton() throws Exception {
        // A file is placed inside feral_backup so the check can show the whole folder removed.
        File backup = new File(activity.getFilesDir(), "feral_backup/save1");
        backup.getParentFile().mkdirs();
        assertTrue(backup.createNewFile());
        int requestId = activity.requestClearUserDataFolder();
        ShadowLooper.idleMainLooper();
        // Slot 1 of the confirmation dialog confirms. The engine gets the request id and the slot
        // as the string "1".
        press(FileSizeFormatter.sCounter, 1);
        assertArrayEquals(new Object[] {requestId, "1"}, await("nativeDialogCompleteCustom", 1));
        assertFalse(backup.getParentFile().exists());
        // Once the request is answered, its id goes back to 0.
        assertEquals(0, activity.clearDataRequestId);
    }
}
