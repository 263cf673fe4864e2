package app.core;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

/**
 * Request initializer of the Drive client: each request carries the credential's access token.
 */
public final class CredentialInitializer implements HttpRequestInitializer {
    public final Credential credential;
    public final int mode;

    public CredentialInitializer(Credential credential, int mode) {
        this.credential = credential;
        this.mode = mode;
    }

    @Override
    public final void initialize(HttpRequest request) throws IOException {
        // Registers the credential on the request, so its bearer access token is sent with it.
        credential.initialize(request);
    }
}
