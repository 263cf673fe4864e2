/*
 * Wraps a Loader as LiveData: the loader is started while the LiveData has active observers and
 * stopped when it has none. It keeps one lifecycle owner and LoaderObserver pair so that
 * redeliverData can register them again, and removeObserver forgets that pair.
 */
package app.loader;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import content.Loader;
import content.LoaderStateListener;

public final class LoaderInfo extends LiveData implements LoaderStateListener {
    public Object lifecycleOwner;
    public LoaderObserver observer;
    public final Loader loader;

    public LoaderInfo(Loader loader) {
        this.loader = loader;
        // Registers this object as the loader's state listener with id 0;
        // LoaderViewModel.onCleared unregisters it.
        loader.registerListener(0, this);
    }

    @Override
    public final void onActive() {
        this.loader.startLoading();
    }

    @Override
    public final void onInactive() {
        this.loader.stopLoading();
    }

    @Override
    public final void removeObserver(Observer observer) {
        super.removeObserver(observer);
        this.lifecycleOwner = null;
        this.observer = null;
    }

    // Re-registers the observer with the stored lifecycle owner
    public final void redeliverData() {
        Object obj = this.lifecycleOwner;
        LoaderObserver loaderObserver = this.observer;
        if (obj != null && loaderObserver != null) {
            // Uses super.removeObserver because this.removeObserver would null the stored owner
            // and observer before observe could use them. The fresh registration then receives the
            // current value again once the owner is active.
            super.removeObserver(loaderObserver);
            observe((LifecycleOwner) obj, loaderObserver);
        }
    }

    @Override
    public final String toString() {
        // Builds text such as LoaderInfo{1a2b #0 : MyLoader{3c4d}}, where the second hash belongs
        // to the loader's class object, not to the loader itself.
        StringBuilder sb = new StringBuilder(64);
        sb.append("LoaderInfo{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" #0 : ");
        Loader loader = this.loader;
        Class<?> cls = loader.getClass();
        sb.append(cls.getSimpleName());
        sb.append("{");
        sb.append(Integer.toHexString(System.identityHashCode(cls)));
        sb.append("}}");
        return sb.toString();
    }
}
