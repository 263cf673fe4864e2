/*
 * Merges the results of parallel child searches into one shared list. Mode 0 runs after each child
 * task, appends its result and returns null. Any other mode runs after all of them and returns the
 * shared list. A failed child task, or a null result in mode 0, throws IOException, which fails
 * the continued task.
 */
package app.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public final class CollectResultsContinuation implements Continuation {
    public final List list;
    public final int mode;

    public CollectResultsContinuation(List list, int i) {
        this.mode = i;
        this.list = list;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) throws IOException {
        switch (this.mode) {
            case 0:
                if (task.isSuccessful() && task.getResult() != null) {
                    this.list.addAll((Collection) task.getResult());
                    return null;
                }
                throw new IOException("searchChildren() failed");
            default:
                if (task.isSuccessful()) {
                    return this.list;
                }
                throw new IOException("searchChildren() failed");
        }
    }
}
