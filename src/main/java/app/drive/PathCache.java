/*
 * Plain HashMap with no locking of its own; callers synchronize on the instance.
 */
package app.drive;

import java.util.HashMap;

public final class PathCache extends HashMap {}
