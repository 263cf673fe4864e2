/*
 * Matches a PendingTask whose completed flag is set; used with removeIf.
 */
package com.belrebex.framework;

import java.util.function.Predicate;

public final class CompletedTaskPredicate implements Predicate {
    @Override
    public final boolean test(Object task) {
        return ((PendingTask) task).completed;
    }
}
