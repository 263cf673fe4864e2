// Stand-in for Play Core asset delivery's AssetPackStateUpdateListener (not served by the registry).
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
