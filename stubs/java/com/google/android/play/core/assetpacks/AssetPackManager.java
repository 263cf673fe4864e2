// Stand-in for Play Core asset delivery's AssetPackManager (not served by the registry): the members
// the asset pack handlers call. LocalAssetPackManager implements it.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {
    void registerListener(AssetPackStateUpdateListener listener);

    AssetPackLocation getPackLocation(String packName);

    AssetLocation getAssetLocation(String packName, String assetPath);

    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<Integer> showConfirmationDialog(Activity activity);
}
