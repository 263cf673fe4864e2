/*
 * Keeps app dialogs from appearing until a host activity enables them, and keeps the system bars
 * hidden while they are up. Calls to show() before enableAndShowPendingDialogs() go into a static
 * queue, which that method later shows in order on the activity's FragmentManager. While shown,
 * each dialog hides the system UI on its window in onStart and listens for insets. When the bars
 * reappear it schedules a deferred action. Start and stop also raise and lower an open-dialog
 * count on every registered background fragment, which hides its dimmed view while any dialog is
 * open.
 */
package com.belrebex.framework.fragments;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrebex.framework.HostActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment implements OnApplyWindowInsetsListener {

    /**
     * Dialogs whose show() ran while disabled. show() appends them at the tail and pop() takes
     * from the head, so they appear in the order they were requested.
     */
    private static final LinkedList<BaseDialogFragment> sPendingDialogs = new LinkedList<>();
    /**
     * Every registered element must be a BackgroundDialogFragment, because onStart and onStop cast
     * each one to that class.
     */
    private static final List<GlobalDialogCallback> sGlobalCallbacks = new ArrayList<>();
    /**
     * Shared by all dialogs and set only by enableAndShowPendingDialogs. No shown code sets it
     * back to false.
     */
    private static boolean mEnabled = false;
    /**
     * Lets one instance skip the queue in both show() and dismiss(), even while dialogs are
     * disabled.
     */
    private boolean mIsAlwaysShow = false;
    private boolean mIsFullScreenDialog = false;
    private Window mWindow;
    private View mDecorView;
    /**
     * Set once a deferred action has been posted, so repeated inset callbacks do not post more
     * than one. It is cleared in onStart and applyWindowFlags.
     */
    private boolean mHidingNavigation;

    public static void RegisterGlobalCallback(GlobalDialogCallback globalDialogCallback) {
        sGlobalCallbacks.add(globalDialogCallback);
    }

    public static void UnregisterGlobalCallback(GlobalDialogCallback globalDialogCallback) {
        sGlobalCallbacks.remove(globalDialogCallback);
    }

    /**
     * Turns on immediate showing first, so each popped dialog's show() goes straight to the
     * framework instead of being queued again.
     */
    public static void enableAndShowPendingDialogs(final Activity activity) {
        mEnabled = true;
        FragmentManager fragmentManager = activity.getFragmentManager();
        while (!sPendingDialogs.isEmpty()) {
            BaseDialogFragment dialog = sPendingDialogs.pop();
            dialog.show(fragmentManager, null);
        }
    }

    /**
     * Hides the system UI on the dialog's window again, then clears the guard so the next inset
     * change can schedule another action.
     */
    public static void applyWindowFlags(BaseDialogFragment baseDialogFragment) {
        HostActivity activity = (HostActivity) baseDialogFragment.getActivity();
        activity.getClass();
        HostActivity.hideSystemUi(baseDialogFragment.mWindow);
        baseDialogFragment.mHidingNavigation = false;
    }

    @Override
    public void dismiss() {
        // A dialog that is still queued was never shown, so dismissing it only takes it out of the
        // queue.
        if (mEnabled || mIsAlwaysShow) {
            super.dismiss();
        } else {
            sPendingDialogs.remove(this);
        }
    }

    public final boolean isFullScreen() {
        return mIsFullScreenDialog;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, final WindowInsetsCompat insets) {
        // Acts only the first time the system bars become visible. Later inset passes return early
        // until the guard is cleared.
        if (!mHidingNavigation && insets.isVisible(WindowInsetsCompat.Type.systemBars())) {
            mHidingNavigation = true;
            mDecorView.postDelayed(new DeferredAction(this, 1), 500L);
        }
        return insets;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means the fragment rebuilds nothing from a
        // previous instance.
        super.onCreate(null);
        // With cancelling off, the back key and touches outside the window do not close the
        // dialog. Only dismiss() does.
        setCancelable(false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Leaves the bundle empty, so this fragment saves no state.
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            mWindow = dialog.getWindow();
            if (null != mWindow) {
                mDecorView = mWindow.getDecorView();
                HostActivity activity = (HostActivity) getActivity();
                activity.getClass();
                HostActivity.hideSystemUi(mWindow);
                ViewCompat.setOnApplyWindowInsetsListener(mDecorView, this);
                int softInputMode = mWindow.getAttributes() == null ? 0 : mWindow.getAttributes().softInputMode;
                // Adds SOFT_INPUT_ADJUST_RESIZE to the existing mode so the window resizes for the keyboard.
                mWindow.setSoftInputMode(softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Each start adds one to every background fragment's count. For example, two dialogs
        // started make the count 2 and the dimmed view stays invisible until both have stopped.
        for (GlobalDialogCallback element : sGlobalCallbacks) {
            BackgroundDialogFragment backgroundFragment = (BackgroundDialogFragment) element;
            if (this != backgroundFragment) {
                int i = ++backgroundFragment.openDialogCount;
                View mBackgroundView = backgroundFragment.dimmedView;
                if (mBackgroundView != null) {
                    mBackgroundView.setVisibility(i > 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
        // Clears the guard after the window is set up, so the first visible-bars inset pass can
        // schedule the deferred action.
        mHidingNavigation = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the increment from onStart. When the count drops to 0, the dimmed view is shown
        // again.
        for (GlobalDialogCallback element : sGlobalCallbacks) {
            BackgroundDialogFragment backgroundFragment = (BackgroundDialogFragment) element;
            if (this != backgroundFragment) {
                int i = --backgroundFragment.openDialogCount;
                View mBackgroundView = backgroundFragment.dimmedView;
                if (mBackgroundView != null) {
                    mBackgroundView.setVisibility(i > 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    public final void setAlwaysShow() {
        mIsAlwaysShow = true;
    }

    public final void setFullScreen(boolean enable) {
        mIsFullScreenDialog = enable;
    }

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        // When dialogs are not yet enabled, the tag is dropped. The later show from the queue
        // passes a null tag.
        if (mEnabled || mIsAlwaysShow) {
            super.show(fragmentManager, tag);
        } else {
            sPendingDialogs.addLast(this);
        }
    }
}
