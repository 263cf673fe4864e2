/*
 * Callback through which a PendingTask notifies its single registered dependent after it
 * completes.
 */
package com.belrebex.framework;

public interface DependentTaskListener {
    void onDependencyComplete(PendingTask dependency);
}
