package com.belrebex.framework;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Signs in to Play Games and hands the player id to the service; a purchase without an account asks
 * for the sign-in again.
 */
public final class PlayGamesAuthHelper implements AccountCallback, OnCompleteListener {
    public final PlayGamesService service;
    /**
     * Volatile because the completion callbacks clear it outside the lock that signIn() holds.
     */
    private volatile boolean signingIn;

    public PlayGamesAuthHelper(PlayGamesService service) {
        this.service = service;
    }

    public synchronized void signIn() {
        // A sign-in under way, or done, is not started again: the engine hears of the player once.
        if (signingIn || service.isConnected()) {
            return;
        }
        signingIn = true;
        PlayGames.getGamesSignInClient(service.activity).signIn().addOnCompleteListener(this);
    }

    @Override
    public void onAccountMissing() {
        signIn();
    }

    @Override
    public void onComplete(Task task) {
        // A failed task yields null and falls through to the failure report below.
        Object result = task.isSuccessful() ? task.getResult() : null;
        if (result instanceof AuthenticationResult) {
            if (((AuthenticationResult) result).isAuthenticated()) {
                // Second step: this same listener receives the Player result, and signingIn stays
                // true until then.
                PlayGames.getPlayersClient(service.activity).getCurrentPlayer().addOnCompleteListener(this);
                return;
            }
        } else if (result instanceof Player) {
            service.onSignedIn(((Player) result).getPlayerId());
            signingIn = false;
            return;
        }
        // Covers a failed task and an unauthenticated result. The flag is cleared so a later
        // signIn() can try again.
        service.onSignedIn(null);
        signingIn = false;
    }
}
