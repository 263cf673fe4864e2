/*
 * Declares a single cancel operation that returns a boolean.
 */
package app.callback;

public interface Cancellable
{
	boolean cancel();
}
