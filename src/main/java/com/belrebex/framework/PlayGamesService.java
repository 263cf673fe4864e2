/*
 * Holds the Play Games player id and the Drive authorization as volatile state that the engine
 * reads through the overridden getters. The constructor initializes the SDK and makes
 * PlayGamesAuthHelper both the sign-in driver and the account callback. The helper calls
 * onSignedIn, which records the id, informs billing and native code, and calls connect when Drive
 * save sync is on. The asynchronous result of connect lands in onAuthorized, which stores the
 * authorization and reports Drive access. The achievement calls do nothing until a player id is
 * known.
 */
package com.belrebex.framework;

import app.activity.ActivityTask;

import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.FeralGooglePlayServicesInterface;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

/**
 * The Play Games account and the Drive access granted to it. Sign-in reports the player id to the
 * engine; connect() asks for Drive access, whose token DriveService uses.
 */
public final class PlayGamesService extends FeralGooglePlayServicesInterface {
    public final HostActivity activity;
    public final PlayGamesAuthHelper helper;
    public AccountCallback accountCallback;
    /**
     * Null until a successful sign-in; isConnected and the achievement methods key off it.
     */
    private volatile String accountId;
    private volatile AuthorizationResult authorization;

    public PlayGamesService(HostActivity activity) {
        this.activity = activity;
        PlayGamesSdk.initialize(activity);
        this.helper = new PlayGamesAuthHelper(this);
        this.accountCallback = this.helper;
    }

    /**
     * True once the constructor has run, since helper is final and set there.
     */
    public boolean isAvailable() {
        return helper != null;
    }

    /** Sign-in result: the player id, or null when sign-in failed. */
    public void onSignedIn(String playerId) {
        accountId = playerId;
        activity.signInReady = playerId != null;
        if (activity.billing != null) {
            // Purchase requests waiting for the account run now; without one, purchases are refused.
            activity.billing.allowWithoutAccount = playerId == null;
            activity.billing.postRestoreTask();
        }
        if (playerId != null) {
            FeralGameActivityInterface.nativeGooglePlayConnected(playerId);
            if (activity.isDriveSaveSyncEnabled()) {
                connect();
            } else if (!activity.getPreferences().contains("UseDriveSaveSync")) {
                new ActivityTask(activity, 7).run();
            }
        }
        // Signed in: the setup is done; otherwise the sign-in failure dialog ends it.
        new ActivityTask(activity, playerId != null ? 8 : 9).run();
        if (activity.cloudSetupPending) {
            activity.tryCompleteCloudSetup(true);
        }
    }

    /** Asks for Drive access for the signed-in account and tells the engine the outcome. */
    public void connect() {
        AuthorizationRequest request = AuthorizationRequest.builder()
                .setRequestedScopes(Collections.singletonList(new Scope(DriveScopes.DRIVE_FILE))).build();
        Identity.getAuthorizationClient(activity).authorize(request).addOnCompleteListener(this::onAuthorized);
    }

    private void onAuthorized(Task<AuthorizationResult> task) {
        // A failed task stores null, which clears any earlier grant and makes hasDriveAccess
        // false.
        authorization = task.isSuccessful() ? task.getResult() : null;
        // The engine hears the access flag first, then that the request finished, for success and
        // failure alike.
        FeralGameActivityInterface.nativeSetGoogleDriveEnabled(hasDriveAccess());
        FeralGameActivityInterface.nativeGoogleDriveAccessRequestComplete();
    }

    @Override
    public boolean hasDriveAccess() {
        // The field is read once into a local so all three checks see the same result even if
        // onAuthorized replaces it meanwhile. Access needs a token and the drive.file scope among
        // the granted scopes.
        AuthorizationResult result = authorization;
        return result != null && result.getAccessToken() != null
                && result.getGrantedScopes().contains(DriveScopes.DRIVE_FILE);
    }

    @Override
    public boolean isConnected() {
        return accountId != null;
    }

    @Override
    public AuthorizationResult getAuthorizationData() {
        return authorization;
    }

    @Override
    public String getAccountID() {
        return accountId;
    }

    public void awardAchievement(String id) {
        // Without a player id the unlock is dropped, not queued.
        if (isConnected()) {
            PlayGames.getAchievementsClient(activity).unlock(id);
        }
    }

    public void setAchievementSteps(String id, int steps) {
        if (isConnected()) {
            PlayGames.getAchievementsClient(activity).setSteps(id, steps);
        }
    }

    public void showAchievements() {
        if (isConnected()) {
            // The intent arrives asynchronously and is started with request code 0.
            PlayGames.getAchievementsClient(activity).getAchievementsIntent()
                    .addOnSuccessListener(intent -> activity.startActivityForResult(intent, 0));
        }
    }
}
