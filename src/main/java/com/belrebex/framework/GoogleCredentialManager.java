package com.belrebex.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrebex.nativeframework.FeralGoogleCredentialManagerInterface;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

/**
 * The engine's account credentials, kept in the app's private credential store, and Google sign-in
 * for the game's server: the server client id gets an auth code for the signed-in account.
 */
public final class GoogleCredentialManager extends FeralGoogleCredentialManagerInterface {
    public final HostActivity activity;
    private final SharedPreferences store;

    public GoogleCredentialManager(HostActivity activity) {
        this.activity = activity;
        this.store = activity.getSharedPreferences("feral_credentials", Context.MODE_PRIVATE);
    }

    @Override
    public void createOrUpdateCredentials(String key, String login) {
        store.edit().putString("key", key).putString("login", login).apply();
    }

    @Override
    public void requestCredentials() {
        String key = store.getString("key", null);
        String login = store.getString("login", null);
        nativeCredentialsRequestCallback(key != null && login != null, key, login);
    }

    @Override
    public void clearCredentialState() {
        store.edit().clear().apply();
    }

    @Override
    public void signInWithGoogle() {
        AuthorizationRequest request = AuthorizationRequest.builder()
                .setRequestedScopes(Collections.singletonList(new Scope("openid")))
                .requestOfflineAccess(activity.getFeralNetServerClientID()).build();
        Identity.getAuthorizationClient(activity).authorize(request).addOnCompleteListener(this::onAuthorized);
    }

    private void onAuthorized(Task<AuthorizationResult> task) {
        String code = task.isSuccessful() ? task.getResult().getServerAuthCode() : null;
        nativeSignInWithGoogleCallback(code != null, code);
    }
}
