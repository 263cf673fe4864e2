package com.belrebex.framework;

/**
 * Told when a purchase needs the Play Games account and none is signed in.
 */
public interface AccountCallback {
    /**
     * Called with no arguments, so the implementer decides how to ask for sign-in.
     */
    void onAccountMissing();
}
