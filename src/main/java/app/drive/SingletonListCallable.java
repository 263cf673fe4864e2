/*
 * Wraps one cached file entry as a one-item list result for a task chain.
 */
package app.drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class SingletonListCallable implements Callable {
    public final CloudFile item;
    public final int mode;

    public SingletonListCallable(CloudFile cloudFile) {
        this.mode = 1;
        this.item = cloudFile;
    }

    /**
     * The two strings are ignored. This mode returns a fixed-size list, so a caller that must add
     * to the result needs the one-argument constructor.
     */
    public SingletonListCallable(String str, String str2, CloudFile cloudFile) {
        this.mode = 0;
        this.item = cloudFile;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.mode) {
            case 0:
                return Collections.singletonList(this.item);
            default:
                ArrayList arrayList = new ArrayList();
                arrayList.add(this.item);
                return arrayList;
        }
    }
}
