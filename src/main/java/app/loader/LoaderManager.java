/*
 * Builds a LoaderManagerImpl from a lifecycle owner and its ViewModelStore; the owner must also be
 * a ViewModelStoreOwner, or the cast throws ClassCastException.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

public abstract class LoaderManager {
    public static LoaderManagerImpl create(LifecycleOwner lifecycleOwner) {
        return new LoaderManagerImpl(lifecycleOwner, ((ViewModelStoreOwner) lifecycleOwner).getViewModelStore());
    }
}
