package com.belrebex.nativeframework;

import android.content.pm.PackageManager;

/**
 * Abstract credential store and Google sign-in; results come back through the two static
 * callbacks.
 */
public abstract class FeralGoogleCredentialManagerInterface {

    public FeralGoogleCredentialManagerInterface() {}

    public FeralGoogleCredentialManagerInterface(int i) {}

    /**
     * @brief Store given credentials in credential manager.
     * @param key credential identifier
     * @param login account login data
     * @throws PackageManager.NameNotFoundException
     */
    public abstract  void createOrUpdateCredentials(String key, String login) throws PackageManager.NameNotFoundException;
    /**
     * @brief Retrieve stored credentials if they are available to the app
     */
    public abstract void requestCredentials();
    /**
     * @brief Clear all Credential data.
     * @throws PackageManager.NameNotFoundException
     */
    public abstract void clearCredentialState() throws PackageManager.NameNotFoundException;
    /**
     * @brief Request Google account sign-in
     */
    public abstract void signInWithGoogle();

    /**
     * Delivers the result of requestCredentials with the key and the stored data.
     */
    public static native void nativeCredentialsRequestCallback(boolean isSuccess, String key, String data);

    /**
     * Delivers the result of signInWithGoogle.
     */
    public static native void nativeSignInWithGoogleCallback(boolean isSuccess, String data);

}
