package com.belrebex.framework;

/**
 * Creates and shows a native dialog from these fields, though the field names do not match the
 * fragment properties they fill.
 */
public final class ShowDialogRunnable implements Runnable {
    public final HostActivity activity;
    public final int dialogId;
    public final int style;
    public final boolean cancelable;
    public final boolean outsideCancelable;
    public final String tag;

    public ShowDialogRunnable(HostActivity activity, int dialogId, int style, boolean cancelable, boolean outsideCancelable, String tag) {
        this.activity = activity;
        this.dialogId = dialogId;
        this.style = style;
        this.cancelable = cancelable;
        this.outsideCancelable = outsideCancelable;
        this.tag = tag;
    }

    @Override
    public final void run() {
        final HostActivity activity1 = activity;
        com.belrebex.framework.fragments.NativeDialogFragment dialogFragment = new com.belrebex.framework.fragments.NativeDialogFragment(0);
        dialogFragment.layoutId = dialogId;
        dialogFragment.listener = activity1;
        // The style value is stored in the fragment's dialogId, and the two boolean flags set full
        // screen and window animations.
        dialogFragment.dialogId = style;
        dialogFragment.fullScreen = cancelable;
        dialogFragment.useWindowAnimations = outsideCancelable;
        dialogFragment.show(activity1.getFragmentManager(), tag);
    }
}
