package app.tasks;

import app.drive.CloudEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Yields a value already at hand as a task result: a cached entry as a one-element list, or a
 * listing as it is.
 */
public final class ValueTask implements Callable {
    public final Object value;

    public ValueTask(String name, CloudEntry entry) {
        // The result is always a list of exactly one element, even when entry is null.
        ArrayList list = new ArrayList(1);
        list.add(entry);
        this.value = list;
    }

    public ValueTask(List list, int mode) {
        // The list is held as given, so later changes to it show in the result.
        this.value = list;
    }

    @Override
    public final Object call() {
        return value;
    }
}
