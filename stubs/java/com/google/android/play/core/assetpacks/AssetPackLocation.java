// Stand-in for Play Core asset delivery's AssetPackLocation (not served by the registry): where an
// installed pack lies on disk.
package com.google.android.play.core.assetpacks;

/**
 * Unlike Play Core's AssetPackLocation, this exposes no path() or assetsPath().
 */
public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }
}
