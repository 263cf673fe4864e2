/*
 * Holds a runnable together with a dismissable flag; both are fixed at construction.
 */
package com.belrebex.framework;

public final class DeferredAction {
    public final Runnable action;
    public final boolean dismissable;

    public DeferredAction(boolean dismissable, Runnable action) {
        this.action = action;
        this.dismissable = dismissable;
    }
}
