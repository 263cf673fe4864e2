/*
 * Owns the Drive client used by the folder operations and maps failed Drive requests to ResultCode
 * values. ensureDriveClient builds the client lazily from the access token held by the Play Games
 * service object. The client stays null while save sync is off or Drive access is missing. The
 * static cache is shared by every instance, and its monitor is the lock that concurrent folder
 * lookups and creations coordinate on.
 */
package app.drive;

import app.core.CredentialInitializer;
import com.belrebex.framework.HostActivity;
import com.belrebex.framework.PlayGamesService;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.IOException;

public final class DriveService extends DriveTaskRunner {
    public static final GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Keys are (name, parent fileId) pairs; values pair a CreationState with the folder once it is
     * known.
     */
    public static final PathCache cache = new PathCache();
    public Drive driveClient;
    public final boolean useAuth;

    public DriveService(HostActivity hostActivity, boolean useAuth) {
        super(hostActivity);
        this.driveClient = null;
        this.useAuth = useAuth;
    }

    /**
     * Non-HTTP failures become GenericError. HTTP codes map as follows: 401 to AuthPermissions,
     * 403 and 429 to RateLimited, 404 to Missing, and 500, 502, 503 and 504 to ServerError. Any
     * other code, such as 400, becomes GenericError.
     */
    public static ResultCode errorFromException(IOException iOException) {
        ResultCode resultCode = ResultCode.GenericError;
        if (!(iOException instanceof HttpResponseException)) {
            iOException.printStackTrace();
            return resultCode;
        }
        HttpResponseException httpResponseException = (HttpResponseException) iOException;
        int statusCode = httpResponseException.getStatusCode();
        httpResponseException.getStatusMessage();
        if (statusCode == 401) {
            return ResultCode.AuthPermissions;
        }
        if (statusCode == 429) {
            return ResultCode.RateLimited;
        }
        if (statusCode == 500) {
            return ResultCode.ServerError;
        }
        if (statusCode == 403) {
            return ResultCode.RateLimited;
        }
        if (statusCode == 404) {
            return ResultCode.Missing;
        }
        return statusCode != 502 ? statusCode != 503 ? statusCode != 504 ? resultCode : ResultCode.ServerError : ResultCode.ServerError : ResultCode.ServerError;
    }

    /**
     * Builds the client only while it is null, so a failed attempt is retried on the next call and
     * a built client is kept. Returns true only when save sync is enabled and a client exists, so
     * turning sync off gives false even when a client is built.
     */
    public final boolean ensureDriveClient() {
        Drive driveBuild;
        Drive drive = this.driveClient;
        HostActivity hostActivity = this.service;
        if (drive == null) {
            PlayGamesService playGamesService = hostActivity.googlePlay;
            if (hostActivity.isDriveSaveSyncEnabled() && playGamesService != null && playGamesService.hasDriveAccess()) {
                AuthorizationResult authorizationData = playGamesService.getAuthorizationData();
                Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod());
                // The token is read once, when the client is built.
                credential.setAccessToken(authorizationData.getAccessToken());
                NetHttpTransport netHttpTransport = new NetHttpTransport();
                // The setting "drive.root_url" points the client at another Drive server; unset, the library's own.
                String rootUrl = System.getProperty("drive.root_url", Drive.DEFAULT_ROOT_URL);
                boolean z = this.useAuth;
                GsonFactory gsonFactory = jsonFactory;
                // Both branches pass the credential to the builder. With useAuth, the builder's
                // request initializer is replaced by a CredentialInitializer wrapping the same
                // credential.
                if (z) {
                    driveBuild = new Drive.Builder(netHttpTransport, gsonFactory, credential).setHttpRequestInitializer(new CredentialInitializer(credential, 1)).setRootUrl(rootUrl).setApplicationName(hostActivity.getPackageName()).build();
                } else {
                    driveBuild = new Drive.Builder(netHttpTransport, gsonFactory, credential).setRootUrl(rootUrl).setApplicationName(hostActivity.getPackageName()).build();
                }
            } else {
                driveBuild = null;
            }
            this.driveClient = driveBuild;
        }
        return hostActivity.isDriveSaveSyncEnabled() && this.driveClient != null;
    }
}
