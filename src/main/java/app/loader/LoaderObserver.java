/*
 * Observer that forwards each LiveData value to a LoaderCallbacks as onLoadFinished for its
 * loader, and records that a value was delivered.
 */
package app.loader;

import androidx.lifecycle.Observer;

import content.Loader;

public final class LoaderObserver implements Observer {
    public final LoaderCallbacks callback;
    public final Loader loader;
    public boolean delivered = false;

    public LoaderObserver(Loader loader, LoaderCallbacks callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        // Set before the callback runs; LoaderViewModel.onCleared calls onLoaderReset only for
        // observers with this flag set.
        this.delivered = true;
        this.callback.onLoadFinished(this.loader, obj);
    }

    @Override
    public final String toString() {
        return this.callback.toString();
    }
}
