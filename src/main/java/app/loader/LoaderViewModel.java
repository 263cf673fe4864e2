/*
 * ViewModel that owns an array of LoaderInfo entries; when it is cleared it tears down every
 * loader and then empties the array.
 */
package app.loader;

import androidx.lifecycle.ViewModel;

import common.DaemonThreadFactory;

import content.Loader;

import collection.LoaderArray;

public class LoaderViewModel extends ViewModel {
    public static final DaemonThreadFactory FACTORY = new DaemonThreadFactory(22);
    public final LoaderArray loaders = new LoaderArray();
    public boolean started = false;

    @Override
    public final void onCleared() {
        // For each loader: cancel and abandon it, detach its observer, call onLoaderReset only if
        // data had been delivered, unregister the LoaderInfo listener, then reset the loader.
        LoaderArray loaderArray = this.loaders;
        int count = loaderArray.size;
        for (int index = 0; index < count; index++) {
            LoaderInfo loaderInfo = (LoaderInfo) loaderArray.values[index];
            Loader loader = loaderInfo.loader;
            loader.cancelLoad();
            loader.abandon();
            LoaderObserver loaderObserver = loaderInfo.observer;
            if (loaderObserver != null) {
                loaderInfo.removeObserver(loaderObserver);
                if (loaderObserver.delivered) {
                    loaderObserver.callback.onLoaderReset(loaderObserver.loader);
                }
            }
            loader.unregisterListener(loaderInfo);
            loader.reset();
        }
        // Nulling each slot before size drops to 0 means the cleared array no longer holds
        // references to the LoaderInfo objects.
        int size = loaderArray.size;
        Object[] values = loaderArray.values;
        for (int index = 0; index < size; index++) {
            values[index] = null;
        }
        loaderArray.size = 0;
    }
}
