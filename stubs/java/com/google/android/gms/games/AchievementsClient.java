// Stand-in for the Play Games achievements client (play-services-games-v2, not served): unlocked
// achievements and incremental steps are kept in the local player's store.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AchievementsClient {
    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    public void unlock(String id) {
        PlayGames.store(activity).edit().putBoolean("unlocked_" + id, true).apply();
    }

    /**
     * This overwrites with fewer steps too; Play Games only raises them.
     */
    public void setSteps(String id, int steps) {
        PlayGames.store(activity).edit().putInt("steps_" + id, steps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
