// Stand-in for Play Core asset delivery's AssetPackStates (not served by the registry): the states
// of the packs a request named.
package com.google.android.play.core.assetpacks;

import java.util.Map;

/**
 * This lacks Play Core's packStates() accessor.
 */
public class AssetPackStates {
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(Map<String, AssetPackState> packStates) {
        this.packStates = packStates;
    }

    public long totalBytes() {
        long total = 0;
        for (AssetPackState state : packStates.values()) total += state.totalBytesToDownload();
        return total;
    }
}
