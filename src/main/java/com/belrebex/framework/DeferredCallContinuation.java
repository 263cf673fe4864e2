package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Looks up a save folder once the root folder is known; without a root the lookup ends empty.
 */
public final class DeferredCallContinuation implements Continuation {
    public final CloudDriveSync sync;
    public final String name;
    public final boolean required;

    public DeferredCallContinuation(CloudDriveSync sync, String name, boolean required) {
        this.sync = sync;
        this.name = name;
        this.required = required;
    }

    @Override
    public final Object then(Task task) {
        // rootFolder is read when this runs, not when the continuation was created, and the prior
        // task's result is ignored.
        return sync.rootFolder == null ? null : sync.fetchFolder(name, required);
    }
}
