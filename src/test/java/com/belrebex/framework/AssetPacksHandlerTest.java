/*
 * Robolectric tests of the AssetPacksHandler that MainActivity creates. Packs already under
 * files/assetpacks load at once. Missing packs are fetched, with progress, from the local folder
 * named by the assetpacks.source property. A failed download is handled differently for the core
 * pack and for other packs. Downloads report on other threads, so waitFor polls EngineStandIn
 * while draining the main looper.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import engine.EngineStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AssetPacksHandlerTest {
    private MainActivity activity;
    private AssetPacksHandler handler;
    /**
     * Installed packs sit in <filesDir>/assetpacks/<pack name>/.
     */
    private File installed;

    @Before
    public void start() {
        // Cleared before the activity is built, so calls made while it starts, such as
        // nativeAvailableAssets, are the only ones recorded.
        EngineStandIn.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        installed = new File(activity.getFilesDir(), "assetpacks");
        handler = (AssetPacksHandler) activity.getAssetPacksHandler();
    }

    @After
    public void noStore() {
        // Only missingPackIsFetchedWithProgress sets the source folder. Clearing it means that in
        // the other tests a fetch has nowhere to load from and fails.
        System.clearProperty("assetpacks.source");
    }

    /**
     * Creates a zero-filled file; only its size matters, because sizes are reported to the engine.
     */
    static File write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    static void waitFor(String nativeName) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. Each round runs the main looper so that
        // results posted there are delivered.
        for (int i = 0; i < 500 && EngineStandIn.count(nativeName) == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        // The failure message names the native call that never came.
        assertTrue(nativeName, EngineStandIn.count(nativeName) > 0);
    }

    @Test
    public void installedPackLoadsAtOnce() throws Exception {
        assertTrue(activity.isPlayCoreEnabled());
        assertArrayEquals(new String[] {"data_core", "data_support1", "data_support2", "data_support3"}, (String[]) EngineStandIn.last("nativeAvailableAssets")[0]);
        File sig = write(new File(installed, "data_core"), "data_core.pack.sig", 3);
        File pack = write(new File(installed, "data_core"), "data_core.pack", 10);

        // true means the pack is already installed and loads without a download.
        assertTrue(handler.loadBundle("data_core"));
        waitFor("nativeLoadAssetPackData");
        // The signature and pack paths follow the true flag, and their sizes 3 and 10 are the last
        // two values.
        assertArrayEquals(new Object[] {"data_core", true, sig.getPath(), pack.getPath(), 0L, 0L, 3L, 10L}, EngineStandIn.last("nativeLoadAssetPackData"));
        // An installed pack sends no progress.
        assertEquals(0, EngineStandIn.count("nativeLoadAssetProgress"));
    }

    @Test
    public void packWithOnlyAManifestLoadsTheManifest() throws Exception {
        File manifest = write(new File(installed, "data_support2"), "data_support2.manifest", 7);
        assertTrue(handler.loadBundle("data_support2"));
        waitFor("nativeLoadAssetPackData");
        // With only a manifest, the flag is false, the signature slot is null, and the manifest's
        // path and size fill the data slots.
        assertArrayEquals(new Object[] {"data_support2", false, null, manifest.getPath(), 0L, 0L, 0L, 7L}, EngineStandIn.last("nativeLoadAssetPackData"));
    }

    @Test
    public void missingPackIsFetchedWithProgress() throws Exception {
        File store = Files.createTempDirectory("store").toFile();
        write(new File(store, "data_support1"), "data_support1.pack.sig", 4);
        write(new File(store, "data_support1"), "data_support1.pack", 200000);
        System.setProperty("assetpacks.source", store.getPath());

        // false because the pack is not installed and must be fetched.
        assertFalse(handler.loadBundle("data_support1"));
        handler.waitForProgress();
        assertNotNull(handler.progressDialog);
        // The dialog is up before the states already posted by the download arrive.
        activity.getFragmentManager().executePendingTransactions();
        waitFor("nativeProgressAssetCompleted");

        boolean downloading = false;
        for (EngineStandIn.Call call : EngineStandIn.calls) {
            downloading |= call.name.equals("nativeLoadAssetProgress") && (int) call.args[1] == AssetPackStatus.DOWNLOADING;
        }
        assertTrue(downloading);
        // Total bytes 200004 are the signature's 4 plus the pack's 200000, with a fraction of 1.0
        // at COMPLETED.
        assertArrayEquals(new Object[] {"data_support1", AssetPackStatus.COMPLETED, 200004L, 200004L, 1.0, 0}, EngineStandIn.last("nativeLoadAssetProgress"));
        File dir = new File(installed, "data_support1");
        // After the fetch, the files are read from the installed directory, not from the source
        // folder.
        assertArrayEquals(new Object[] {"data_support1", true, new File(dir, "data_support1.pack.sig").getPath(), new File(dir, "data_support1.pack").getPath(), 0L, 0L, 4L, 200000L}, EngineStandIn.last("nativeLoadAssetPackData"));
        assertArrayEquals(new Object[] {"data_support1"}, EngineStandIn.last("nativeProgressAssetCompleted"));
        // The progress dialog is cleared once the pack completes.
        assertNull(handler.progressDialog);
    }

    @Test
    public void failedNonCorePackStaysPendingUntilCancelled() throws Exception {
        assertFalse(handler.loadBundle("data_extras"));
        waitFor("nativeLoadAssetProgress");
        assertEquals(AssetPackStatus.FAILED, EngineStandIn.last("nativeLoadAssetProgress")[1]);
        // A failed non-core pack shows no error dialog and stays pending.
        assertNull(handler.errorDialog);
        assertTrue(handler.pendingBundles.contains("data_extras"));

        // Cancelling reports empty pack data (false, nulls, zeros) and then completion, and
        // removes the pack from the pending set.
        handler.cancelLoadBundle("data_extras");
        waitFor("nativeProgressAssetCompleted");
        assertArrayEquals(new Object[] {"data_extras", false, null, null, 0L, 0L, 0L, 0L}, EngineStandIn.last("nativeLoadAssetPackData"));
        assertFalse(handler.pendingBundles.contains("data_extras"));
    }

    @Test
    public void failedCorePackAsksToRetry() throws Exception {
        assertFalse(handler.loadBundle("data_core"));
        waitFor("nativeLoadAssetProgress");
        assertNotNull(handler.errorDialog);
        // A failed core pack shows the error dialog with the total-failure message.
        assertEquals(activity.getString(R.string.resource_download_failed_total), handler.errorDialog.getMessage());
        // A core pack cannot be cancelled.
        handler.cancelLoadBundle("data_core");
        assertTrue(handler.pendingBundles.contains("data_core"));
        // No pack data reaches the engine while the core pack is pending.
        assertEquals(0, EngineStandIn.count("nativeLoadAssetPackData"));
    }
}
