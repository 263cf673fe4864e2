/*
 * Checks the credential manager's round trip through the engine callbacks: saved credentials are
 * returned, cleared ones come back as a failure with nulls, and server sign-in yields a token. The
 * main looper is idled after each call so its callback has fired before the recorded native call
 * is read.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.belrebex.nativeframework.FeralGoogleCredentialManagerInterface;

import engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The engine's credentials and Sign in with Google for its server, through androidx.credentials. */
@RunWith(RobolectricTestRunner.class)
public class GoogleCredentialManagerTest {

    @Test
    public void credentialsAndServerSignIn() throws Exception {
        // start() clears setup's native calls, so only this test's callbacks are read.
        MainActivity activity = DialogTestSupport.start();
        FeralGoogleCredentialManagerInterface credentials = activity.getCredentialManager();
        credentials.createOrUpdateCredentials("player", "secret-login");
        ShadowLooper.idleMainLooper();
        credentials.requestCredentials();
        ShadowLooper.idleMainLooper();
        // The callback carries success and then the username and password that were saved.
        assertArrayEquals(new Object[] {true, "player", "secret-login"}, EngineStandIn.last("nativeCredentialsRequestCallback"));

        credentials.clearCredentialState();
        ShadowLooper.idleMainLooper();
        credentials.requestCredentials();
        ShadowLooper.idleMainLooper();
        // After clearing, the request fails and both values are null.
        assertArrayEquals(new Object[] {false, null, null}, EngineStandIn.last("nativeCredentialsRequestCallback"));

        credentials.signInWithGoogle();
        ShadowLooper.idleMainLooper();
        Object[] signIn = EngineStandIn.last("nativeSignInWithGoogleCallback");
        assertEquals(true, signIn[0]);
        // The returned string must contain the server client id the activity provides.
        assertTrue(((String) signIn[1]).contains(activity.getFeralNetServerClientID()));
    }
}
