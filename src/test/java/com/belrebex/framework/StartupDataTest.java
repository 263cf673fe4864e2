/*
 * Checks how the startup dialog reports to the engine, when the data packs count as verified,
 * where the storage figures come from, and what clearing user data deletes. Each test uses a new
 * activity built after EngineStandIn.reset. Results are read from the arguments of the most recent
 * named native call, so each assertion depends on the steps before it.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.hitmanbloodmoney_android.MainActivity;

import engine.EngineStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import executor.BackgroundExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StartupDataTest {
    private MainActivity activity;

    @Before
    public void start() {
        EngineStandIn.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void nothingWrongCompletesAtOnce() {
        // With only the first flag true, startup completes at once with 0, true, false, false and
        // no dialog.
        activity.onStartupDialog(true, false, false, false, false);
        assertArrayEquals(new Object[] {0, true, false, false}, EngineStandIn.last("nativeStartupComplete"));
    }

    @Test
    public void noNetworkAsksThePlayerAndReportsTheChoice() throws Exception {
        // With the third flag true, nativeStartupComplete waits for the player's choice. The
        // no-network dialog is then found among the fragments by its message text.
        activity.onStartupDialog(false, false, true, false, true);
        ShadowLooper.idleMainLooper();
        assertEquals(0, EngineStandIn.count("nativeStartupComplete"));
        CommonDialogFragment dialog = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof CommonDialogFragment && activity.getString(R.string.Startup_NoNetwork).equals(((CommonDialogFragment) fragment).getMessage())) {
                dialog = (CommonDialogFragment) fragment;
            }
        }
        assertNotNull(dialog);
        // Button 2 sends the choice off to background work. The test waits up to 10 seconds on an
        // empty BackgroundExecutor task before reading 2, false, false, true.
        dialog.processButtonPressed(2, 2);
        new BackgroundExecutor((ExecutorService) null).submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertArrayEquals(new Object[] {2, false, false, true}, EngineStandIn.last("nativeStartupComplete"));
    }

    @Test
    public void dataIsVerifiedWhenEveryCorePackIsInstalled() {
        File packs = new File(activity.getFilesDir(), "assetpacks");
        // Each pack is a folder under filesDir/assetpacks. data_core, data_support1 and
        // data_support2 alone are not enough; adding data_support3 makes the data verified.
        for (String name : new String[] {"data_core", "data_support1", "data_support2"}) new File(packs, name).mkdirs();
        assertFalse(activity.isDataFilesVerified());
        new File(packs, "data_support3").mkdirs();
        assertTrue(activity.isDataFilesVerified());
    }

    @Test
    public void storageFiguresComeFromTheAppFoldersAndTheFileSystem() throws Exception {
        long before = activity.getDataBytes();
        Files.write(new File(activity.getFilesDir(), "save.dat").toPath(), new byte[1234]);
        Files.write(new File(activity.getExternalFilesDir(null), "log.txt").toPath(), new byte[100]);
        // 1234 bytes in filesDir plus 100 in the external files folder gives 1334. It is measured
        // as growth over the earlier figure, so files already present don't matter.
        assertEquals(before + 1334, activity.getDataBytes());
        // A link whose target is gone is neither a file nor a folder: it counts nothing.
        Files.createSymbolicLink(new File(activity.getFilesDir(), "gone.lnk").toPath(), new File(activity.getFilesDir(), "gone.dat").toPath());
        assertEquals(before + 1334, activity.getDataBytes());
        // The stats register 1000 total, 300 free and 200 available blocks. Free bytes use the
        // available count, 200 × 4096 = 819200, and total bytes are 1000 × 4096 = 4096000.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 300, 200);
        assertEquals(200L * 4096, activity.getStorageFreeBytes());
        assertEquals(1000L * 4096, activity.getStorageBytes());
    }

    @Test
    public void clearUserDataDeletesAllButTheKeptNames() throws Exception {
        File backup = new File(activity.getFilesDir(), "feral_backup/saves");
        backup.mkdirs();
        Files.write(new File(backup, "slot1").toPath(), new byte[3]);
        File support = activity.getExternalFilesDir("feral_app_support");
        new File(support, "profiles/p1").mkdirs();
        Files.write(new File(support, "feral_app_support.ini").toPath(), new byte[1]);
        Files.write(new File(support, "options.ini").toPath(), new byte[1]);
        // The request id 5 is what the dialog result reports back to the engine.
        activity.clearDataRequestId = 5;

        // Result 1 from the handler deletes feral_backup with its contents. In feral_app_support
        // it leaves only feral_app_support.ini, removing the profiles folder and options.ini. It
        // then reports 5 and "1" to nativeDialogCompleteCustom.
        new DialogResultHandler(activity, 0).onDialogResult(null, 1, 1, null);
        assertFalse(new File(activity.getFilesDir(), "feral_backup").exists());
        assertArrayEquals(new String[] {"feral_app_support.ini"}, support.list());
        assertArrayEquals(new Object[] {5, "1"}, EngineStandIn.last("nativeDialogCompleteCustom"));
    }
}
