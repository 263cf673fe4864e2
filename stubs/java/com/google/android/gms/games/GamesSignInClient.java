// Stand-in for the Play Games sign-in client (play-services-games-v2, not served): the local player
// is signed in as soon as sign-in is asked for.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.store(activity).getBoolean("signed_in", false)));
    }

    /**
     * Never fails or prompts, unlike Play Games.
     */
    public Task<AuthenticationResult> signIn() {
        PlayGames.store(activity).edit().putBoolean("signed_in", true).apply();
        return isAuthenticated();
    }
}
