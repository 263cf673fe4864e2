/*
 * Checks the intents the activity sends out. Content and email attachments are shared through the
 * app's FileProvider from cache subfolders. Also covered are shared text, web links, the store
 * page, storage settings, the media scan, and an incoming app link. Shares go through a chooser
 * started for a result. chosen answers that result with RESULT_OK, and the completion counts are
 * read only after that.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        EngineStandIn.reset();
        // FileProvider keeps its roots from the first use; each test has a new cache folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /** The intent inside the chooser the activity started; the chooser's result is answered. */
    private Intent chosen() {
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        // The intent actually sent is wrapped inside the chooser under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void sharedContentLandsInTheProvidersCacheFolder() throws Exception {
        activity.doShareContentIntent("image/png", "shot.png", new byte[] {1, 2, 3});
        Intent send = chosen();
        // One nativeShareContentComplete follows the answered chooser.
        assertEquals(1, EngineStandIn.count("nativeShareContentComplete"));

        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.belrebex.hitmanbloodmoney_android.FileProvider", uri.getAuthority());
        // The URI path begins /shared_contents/sharing_content_. The file with the URI's last
        // segment under cacheDir/shared_contents holds the three bytes and keeps the .png ending
        // taken from "shot.png".
        assertTrue(uri.getPath().startsWith("/shared_contents/sharing_content_"));
        File file = new File(new File(activity.getCacheDir(), "shared_contents"), uri.getLastPathSegment());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertTrue(file.getName().endsWith(".png"));
    }

    @Test
    public void emailCarriesCopiedAttachmentsAndReportsCompletion() throws Exception {
        File log = new File(activity.getFilesDir(), "log.txt");
        Files.write(log.toPath(), "trace".getBytes());
        // The attachment paths and MIME types are parallel arrays, one entry each here.
        activity.doEmailIntent("help@example.com", "Bug", "Details", new String[] {log.getPath()}, new String[] {"text/plain"});
        Intent send = chosen();
        assertEquals(1, EngineStandIn.count("nativeSendEmailComplete"));
        assertArrayEquals(new String[] {"help@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        // The attachment is copied into cacheDir/email_attachments under its own name. The stream
        // URI points at that copy, not at the file in filesDir.
        assertTrue(new File(new File(activity.getCacheDir(), "email_attachments"), "log.txt").exists());
        assertEquals("/email_attachments/log.txt", streams.get(0).getPath());

        // Text sharing reports through nativeShareContentComplete too; this is its first call in
        // this test, hence a count of 1.
        activity.doShareTextIntent("Score 100");
        assertEquals("Score 100", chosen().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, EngineStandIn.count("nativeShareContentComplete"));
    }

    @Test
    public void viewStoreSettingsScanAndAppLink() {
        assertTrue(activity.doViewIntent("https://example.com/news"));
        assertEquals(Uri.parse("https://example.com/news"), shadow.getNextStartedActivity().getData());
        activity.openStorePage(activity.getDeliveryStoreAppID(0));
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        activity.openStorageSettings();
        assertEquals(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadow.getNextStartedActivity().getAction());
        // scanMedia passes the path to MediaScannerConnection.
        activity.scanMedia("/sdcard/Pictures/shot.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/shot.png"));

        // A second activity launched with a VIEW intent passes the whole URL, query included, to
        // nativeSetAppLink.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/game?level=2"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("https://example.com/game?level=2", EngineStandIn.last("nativeSetAppLink")[0]);
    }
}
