package retry;

/**
 * Progress listener type of WhenAllTask; no listener is set.
 */
public interface ProgressListener {
}
