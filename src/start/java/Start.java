/*
 * Drives MainActivity through the full launch lifecycle under Robolectric, then pumps the main
 * looper until the count of EngineStandIn calls plus shown dialogs stops changing. It then prints
 * the lifecycle stage, each recorded engine call, every dialog still showing with its title,
 * message, buttons or visible texts, and each fragment with its tag and visibility. printDialog
 * reads an AlertDialog through its shadow and walks the views of any other dialog with
 * collectTexts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import com.belrebex.hitmanbloodmoney_android.MainActivity;
import engine.EngineStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches MainActivity under Robolectric as Android does (create, start, resume,
 * visible, window focus) with the engine stand-in, lets the main looper run, and prints what the
 * engine received and which dialogs and fragments are showing. It asserts nothing and is not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().visible().windowFocusChanged(true).get();
        // Let the main looper run until the program settles (background work posts back to it).
        int settled = 0;
        // Runs up to 50 rounds of idling plus a 100 ms sleep, about 5 s, and stops after 5 rounds
        // in a row with an unchanged count; for example, a count going from 3 to 7 in the first
        // round and then staying at 7 ends after round six.
        for (int round = 0; round < 50 && settled < 5; round++) {
            // The snapshot is taken before idling, so the comparison after the sleep also counts
            // work that background threads post back.
            int before = EngineStandIn.calls.size() + ShadowDialog.getShownDialogs().size();
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            settled = before == EngineStandIn.calls.size() + ShadowDialog.getShownDialogs().size() ? settled + 1 : 0;
        }
        // One more idle drains anything posted during the last sleep.
        ShadowLooper.idleMainLooper();

        System.out.println("== MainActivity: " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        System.out.println("== Engine stand-in received " + EngineStandIn.calls.size() + " calls:");
        // The list is iterated while holding its monitor, which keeps out writers that synchronize
        // on it.
        synchronized (EngineStandIn.calls) {
            for (EngineStandIn.Call call : EngineStandIn.calls) {
                System.out.println("  " + call);
            }
        }
        System.out.println("== Dialogs showing:");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs shown earlier and since dismissed; only those
            // still showing are printed.
            if (dialog.isShowing()) {
                printDialog(dialog);
            }
        }
        System.out.println("== Fragments:");
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("  " + fragment.getClass().getName() + " tag=" + fragment.getTag()
                    + (fragment.isVisible() ? " (visible)" : "")
                    + (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing() ? " (dialog showing)" : ""));
        }
    }

    private static void printDialog(Dialog dialog) {
        System.out.println("  " + dialog.getClass().getName() + ": title=\"" + shadowOf(dialog).getTitle() + "\"");
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("    message: " + shadowOf(alert).getMessage());
            // Missing or hidden buttons are skipped, so only buttons the user could press are
            // listed.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("    button: " + button.getText());
                }
            }
        } else if (dialog.getWindow() != null) {
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            for (String text : texts) {
                System.out.println("    " + text);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button extends TextView, so it is checked inside the TextView branch and labelled
            // separately.
            texts.add((view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
