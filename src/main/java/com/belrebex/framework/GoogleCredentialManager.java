package com.belrebex.framework;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.belrebex.nativeframework.FeralGoogleCredentialManagerInterface;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/**
 * The engine's account credentials in the device's Credential Manager, and Sign in with Google for
 * the game's server (its client id is getFeralNetServerClientID): results go back through the two
 * static natives.
 */
public final class GoogleCredentialManager extends FeralGoogleCredentialManagerInterface {
    public final HostActivity activity;
    private final CredentialManager manager;
    private final Executor executor;

    public GoogleCredentialManager(HostActivity activity) {
        this.activity = activity;
        this.manager = CredentialManager.create(activity);
        this.executor = activity.getMainExecutor();
    }

    @Override
    public void createOrUpdateCredentials(String key, String login) {
        manager.createCredentialAsync(activity, new CreatePasswordRequest(key, login), null, executor, new Result(false));
    }

    @Override
    public void requestCredentials() {
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(new GetPasswordOption()).build();
        manager.getCredentialAsync(activity, request, null, executor, new Result(false));
    }

    @Override
    public void clearCredentialState() {
        manager.clearCredentialStateAsync(new ClearCredentialStateRequest(), null, executor, new Result(false));
    }

    @Override
    public void signInWithGoogle() {
        GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(activity.getFeralNetServerClientID()).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        manager.getCredentialAsync(activity, request, null, executor, new Result(true));
    }

    /** Hands a credential request's answer to the engine; saving and clearing report nothing. */
    static final class Result implements CredentialManagerCallback {
        final boolean googleSignIn;

        Result(boolean googleSignIn) {
            this.googleSignIn = googleSignIn;
        }

        @Override
        public void onResult(Object response) {
            if (!(response instanceof GetCredentialResponse)) {
                return;
            }
            Credential credential = ((GetCredentialResponse) response).getCredential();
            if (googleSignIn) {
                boolean isToken = credential instanceof CustomCredential
                        && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType());
                nativeSignInWithGoogleCallback(isToken, isToken ? GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken() : null);
            } else if (credential instanceof PasswordCredential) {
                PasswordCredential password = (PasswordCredential) credential;
                nativeCredentialsRequestCallback(true, password.getId(), password.getPassword());
            } else {
                nativeCredentialsRequestCallback(false, null, null);
            }
        }

        @Override
        public void onError(Object error) {
            if (!(error instanceof GetCredentialException)) {
                return;
            }
            if (googleSignIn) {
                nativeSignInWithGoogleCallback(false, null);
            } else {
                nativeCredentialsRequestCallback(false, null, null);
            }
        }
    }
}
