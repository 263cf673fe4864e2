// Stand-in for the device's credential provider (the Play services one that
// androidx.credentials:credentials-play-services-auth hands on to, which needs Google Play services):
// androidx.credentials finds it through the manifest entry "androidx.credentials.CREDENTIAL_PROVIDER_KEY".
// It keeps one saved password credential in the app's private store and answers "Sign in with
// Google" for the local account with a Google ID token credential made locally for the asked
// server client id.
package credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.CreatePasswordResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetPasswordOption;
import androidx.credentials.PasswordCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class CredentialProviderStandIn implements CredentialProvider {
    private final SharedPreferences store;

    public CredentialProviderStandIn(Context context) {
        store = context.getSharedPreferences("credential_provider_standin", Context.MODE_PRIVATE);
    }

    /**
     * Always reports the provider as present, whereas the Play services provider depends on Google
     * Play services being installed.
     */
    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetPasswordOption && store.contains("id")) {
                PasswordCredential saved = new PasswordCredential(store.getString("id", null), store.getString("password", null));
                executor.execute(() -> callback.onResult(new GetCredentialResponse(saved)));
                return;
            }
            if (option instanceof GetSignInWithGoogleOption) {
                String audience = ((GetSignInWithGoogleOption) option).getServerClientId();
                // The real provider lets the user pick an account and returns a Google-signed ID
                // token. This one answers at once with a fixed account id and a locally made
                // random token string, and ignores the cancellation signal.
                GoogleIdTokenCredential account = new GoogleIdTokenCredential.Builder()
                        .setId("local.player@localhost").setIdToken("id-token-" + audience + "-" + UUID.randomUUID()).build();
                executor.execute(() -> callback.onResult(new GetCredentialResponse(account)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException()));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        if (!(request instanceof CreatePasswordRequest)) {
            executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException()));
            return;
        }
        CreatePasswordRequest password = (CreatePasswordRequest) request;
        store.edit().putString("id", password.getId()).putString("password", password.getPassword()).apply();
        executor.execute(() -> callback.onResult(new CreatePasswordResponse()));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // This wipes the saved password as well. Clearing credential state with the real provider
        // resets sign-in state but leaves saved passwords in place.
        store.edit().clear().apply();
        executor.execute(() -> callback.onResult(null));
    }
}
