// Stand-in for the Play Games players client (play-services-games-v2, not served): the current player
// is the local player once signed in.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.store(activity).getBoolean("signed_in", false)) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(new Player(PlayGames.localPlayerId(activity)));
    }
}
