/*
 * Sets up a NativeDialogFragment with the layout, id, full-screen and animation options. The
 * activity is made its listener, and the fragment is shown through the activity's framework
 * fragment manager under the given tag.
 */
package com.belrebex.framework;

/**
 * Creates and shows a native dialog from these fields.
 */
public final class ShowDialogRunnable implements Runnable {
    public final HostActivity activity;
    public final int layoutId;
    public final int dialogId;
    public final boolean fullScreen;
    public final boolean useWindowAnimations;
    public final String tag;

    public ShowDialogRunnable(HostActivity activity, int layoutId, int dialogId, boolean fullScreen, boolean useWindowAnimations, String tag) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.dialogId = dialogId;
        this.fullScreen = fullScreen;
        this.useWindowAnimations = useWindowAnimations;
        this.tag = tag;
    }

    @Override
    public final void run() {
        com.belrebex.framework.fragments.NativeDialogFragment dialogFragment = new com.belrebex.framework.fragments.NativeDialogFragment(0);
        dialogFragment.layoutId = layoutId;
        // The activity receives the dialog's callbacks.
        dialogFragment.listener = activity;
        dialogFragment.dialogId = dialogId;
        dialogFragment.fullScreen = fullScreen;
        dialogFragment.useWindowAnimations = useWindowAnimations;
        dialogFragment.show(activity.getFragmentManager(), tag);
    }
}
