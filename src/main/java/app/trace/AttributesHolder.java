/*
 * Holds one TaskExecutor, created with the argument 15, as its attribute map.
 */
package app.trace;

import app.task.TaskExecutor;

public final class AttributesHolder {
    public final TaskExecutor attributesMap = new TaskExecutor(15);
}
