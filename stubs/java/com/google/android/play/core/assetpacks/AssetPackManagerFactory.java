// Stand-in for Play Core asset delivery's AssetPackManagerFactory (not served by the registry): one
// LocalAssetPackManager per application.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static LocalAssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) instance = new LocalAssetPackManager(application);
        return instance;
    }
}
