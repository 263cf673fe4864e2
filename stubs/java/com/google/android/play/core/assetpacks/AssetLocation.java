// Stand-in for Play Core asset delivery's AssetLocation (not served by the registry): the file that
// holds one asset of an installed pack, with the asset's offset and size in it.
package com.google.android.play.core.assetpacks;

public class AssetLocation {
    private final String path;
    private final long offset;
    private final long size;

    AssetLocation(String path, long offset, long size) {
        this.path = path;
        this.offset = offset;
        this.size = size;
    }

    public String path() { return path; }

    public long offset() { return offset; }

    public long size() { return size; }
}
