/*
 * Runnable with two modes, chosen by which constructor built it. Mode 0 calls cancel with the
 * stored notification id on the service's e field. Mode 1 keeps a copy of a callback list and,
 * when run, calls either a() or b() on every callback, depending on the stored state. The mode is
 * fixed at construction, and run may be posted to any thread that should perform the dispatch.
 */
package androidx.work.foreground;

import androidx.emoji2.text.e_2;
import androidx.work.impl.foreground.SystemForegroundService;

import state.OperationState;

import java.util.ArrayList;
import java.util.List;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final int value;

    public DispatchRunnable(SystemForegroundService service, int notificationId) {
        this.type = 0;
        this.target = service;
        this.value = notificationId;
    }

    public DispatchRunnable(List callbacks, int loadState, Throwable throwable) {
        this.type = 1;
        OperationState.checkNotNull(callbacks, "initCallbacks cannot be null");
        // Copies the list, so later changes to the caller's list do not change which callbacks
        // run.
        this.target = new ArrayList(callbacks);
        this.value = loadState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        switch (this.type) {
            case 0:
                ((SystemForegroundService) this.target).e.cancel(this.value);
                return;
            default:
                ArrayList callbacks = (ArrayList) this.target;
                int size = callbacks.size();
                int state = this.value;
                // Any state other than 1, including 0, calls a() on each callback in list order;
                // only state 1 calls b().
                if (state != 1) {
                    while (i < size) {
                        ((e_2) callbacks.get(i)).a();
                        i++;
                    }
                    return;
                }
                while (i < size) {
                    ((e_2) callbacks.get(i)).b();
                    i++;
                }
                return;
        }
    }
}
