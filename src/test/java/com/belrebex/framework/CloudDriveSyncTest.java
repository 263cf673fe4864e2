/*
 * Tests Drive save sync, backup and the cloud lock against DriveServerStandIn, which is reached
 * through the drive.root_url property. setUp enables sync, connects Google Play and gives each
 * test its own cloud root folder. sync triggers one sync and polls for a new
 * nativeSyncCompleteCallback, and remote unzips the uploaded copy of a save. The last tests call
 * the Drive layer's classes (DriveFolder, ChainedContinuation, ChildrenListCallable) directly.
 */
package com.belrebex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.drive.ChainedContinuation;
import app.drive.ChildrenListCallable;
import app.drive.DriveFolder;
import app.drive.FileEntry;
import app.drive.DriveService;
import com.belrebex.hitmanbloodmoney_android.MainActivity;
import com.google.android.gms.auth.api.identity.AuthorizationClient;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.ByteArrayContent;

import engine.EngineStandIn;
import gdrive.DriveServerStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Save sync, backup and cloud lock through the real Drive client and the Drive server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveSyncTest {
    // One server for the class and a cloud root folder per test: the Drive folder cache is shared.
    private static DriveServerStandIn server;
    /**
     * Counts tests so far; it names each test's root folder and the extra folders "top" and "list"
     * made by later tests.
     */
    private static int roots;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is built once, with a space quota of 1000000, and kept for the rest of the
        // class.
        if (server == null) {
            server = new DriveServerStandIn(1000000);
        }
        // Points the Drive client at this server for the test.
        System.setProperty("drive.root_url", server.rootUrl());
        activity = DialogTestSupport.start();
        // Order matters: sync must be enabled and Google Play connected before the cloud drive is
        // initialised. The looper runs in between so the connection's posted work is done.
        activity.getPreferences().edit().putBoolean("UseDriveSaveSync", true).commit();
        activity.googlePlay.connect();
        ShadowLooper.idleMainLooper();
        activity.initialiseFeralCloudDrive();
        activity.setDriveCloudRootFolder("saves" + (++roots));
    }

    private File save(String folder, String name) {
        // Local saves live under <external files>/Documents/<folder>/<name>.
        return new File(activity.getExternalFilesDir(null), "Documents/" + folder + "/" + name);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs a sync and returns what it reported. */
    private boolean sync(boolean up) throws Exception {
        // The count is taken first so that an earlier sync's callback is not mistaken for this
        // one.
        int before = EngineStandIn.count("nativeSyncCompleteCallback");
        assertTrue(activity.triggerDriveSync(up, false));
        // Waits up to 3000 rounds of 10 ms, about 30 seconds.
        for (int i = 0; i < 3000 && EngineStandIn.count("nativeSyncCompleteCallback") == before; i++) {
            Thread.sleep(10);
        }
        return (Boolean) EngineStandIn.last("nativeSyncCompleteCallback")[0];
    }

    /** The uploaded copy of a save: a zip holding the file. */
    private static String remote(String name) throws Exception {
        // Takes the first server node with that name and checks that its zip's first entry carries
        // the same name.
        DriveServerStandIn.Node node = server.named(name).get(0);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(node.content))) {
            assertEquals(name, zip.getNextEntry().getName());
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void uploadThenDownloadRoundTrip() throws Exception {
        activity.addSaveGameFolder("trip", false);
        File slot = save("trip", "slot1.sav");
        write(slot, "hello");
        assertTrue(sync(true));
        assertEquals("hello", remote("slot1.sav"));

        slot.delete();
        assertTrue(sync(false));
        assertEquals("hello", read(slot));
        // One file exists in the cloud.
        assertArrayEquals(new Object[] {1}, EngineStandIn.last("nativeSetCloudFileCount"));
        // The upload used part of the quota given to the server.
        assertTrue(activity.getDriveRemainingSpace() < 1000000);
    }

    @Test
    public void newerSideWins() throws Exception {
        activity.addSaveGameFolder("newer", false);
        File slot = save("newer", "slot.sav");
        write(slot, "first");
        assertTrue(sync(true));

        // Newer locally: a download sync keeps it, an upload sync sends it.
        write(slot, "local");
        // A minute in the future, so the local copy is newer than the cloud one.
        slot.setLastModified(System.currentTimeMillis() + 60000);
        assertTrue(sync(false));
        assertEquals("local", read(slot));
        assertTrue(sync(true));
        assertEquals("local", remote("slot.sav"));

        // Newer remotely: a download sync replaces the local file.
        write(slot, "stale");
        // 1000 ms after the epoch, older than the cloud copy, so the download brings back "local".
        slot.setLastModified(1000);
        assertTrue(sync(false));
        assertEquals("local", read(slot));
    }

    @Test
    public void firstDownloadSyncDeletesLocalOnlyFiles() throws Exception {
        activity.addSaveGameFolder("fresh", false);
        File orphan = save("fresh", "orphan.sav");
        write(orphan, "not in the cloud");
        assertTrue(sync(false));
        // A file only on the device is removed by the first download sync.
        assertFalse(orphan.exists());
    }

    @Test
    public void subfolderMadeAfterASyncIsUploaded() throws Exception {
        activity.addSaveGameFolder("tree", true);
        write(save("tree", "early.sav"), "early");
        assertTrue(sync(true));
        // The subfolder "later" is created only after the first sync has run.
        write(save("tree/later", "later.sav"), "later");
        assertTrue(sync(true));
        assertEquals("later", remote("later.sav"));
    }

    @Test
    public void fileAddedOnDriveWithoutPropertiesIsDownloaded() throws Exception {
        activity.addSaveGameFolder("web", false);
        assertTrue(sync(true));
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        meta.setName("note.txt").setParents(Collections.singletonList(server.named("web").get(0).id));
        // Created straight through the Drive client, in folder "web", with no app properties and
        // no content type.
        drive().driveClient.files().create(meta, new ByteArrayContent(null, "from the web".getBytes(StandardCharsets.UTF_8))).execute();
        assertTrue(sync(false));
        assertEquals("from the web", read(save("web", "note.txt")));
    }

    @Test
    public void unresolvedFolderFailsTheSync() throws Exception {
        activity.addSaveGameFolder("ok", false);
        assertTrue(sync(true));
        // The Drive token is no longer accepted: the new folder can't be looked up.
        AuthorizationClient.issuedTokens.remove(activity.getGooglePlay().getAuthorizationData().getAccessToken());
        activity.addSaveGameFolder("unreachable", false);
        // Syncing the unreachable folder fails the whole sync.
        assertFalse(sync(true));
    }

    @Test
    public void cancelStopsTheSync() throws Exception {
        activity.addSaveGameFolder("cancel", false);
        write(save("cancel", "kept.sav"), "local only");
        assertTrue(activity.triggerDriveSync(true, false));
        // Cancelled right after the trigger, before the sync can finish.
        activity.cancelDriveSync();
        for (int i = 0; i < 3000 && EngineStandIn.count("nativeSyncCompleteCallback") == 0; i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(new Object[] {false}, EngineStandIn.last("nativeSyncCompleteCallback"));
        // The local-only save never reached the server.
        assertTrue(server.named("kept.sav").isEmpty());
    }

    @Test
    public void cloudLock() throws Exception {
        activity.createCloudLock("device-a");
        assertEquals("device-a", activity.getCloudLockDeviceHash());
        // A lock that exists is kept.
        activity.createCloudLock("device-b");
        assertEquals("device-a", activity.getCloudLockDeviceHash());
        activity.deleteCloudLock();
        assertTrue(server.named("feral.lock").isEmpty());
        // With no lock file, the device hash reads as an empty string.
        assertEquals("", activity.getCloudLockDeviceHash());
    }

    @Test
    public void blockingBackupFindsItsFolder() {
        // A blocking backup has its folder set on return, and that folder is named after the app's
        // package on the server.
        activity.asyncDriveBackup(true);
        assertNotNull(activity.getBackupSync().backupFolder);
        assertFalse(server.named(activity.getPackageName()).isEmpty());
    }

    /** A Drive runner with a client, for the Drive layer's own steps. */
    private DriveService drive() {
        DriveService drive = new DriveService(activity, true);
        // Builds the Drive client for the calls below.
        assertTrue(drive.ensureDriveClient());
        return drive;
    }

    private static Task done(Task task) throws Exception {
        // Polls for up to about 30 seconds and returns the task whether or not it finished.
        for (int i = 0; i < 3000 && !task.isComplete(); i++) {
            Thread.sleep(10);
        }
        return task;
    }

    @Test
    public void topLevelFolderIsCreatedWhenNotFound() throws Exception {
        DriveService drive = drive();
        DriveFolder top = new DriveFolder(drive, null, "top" + roots);
        // The submitted task yields an empty list, standing for a lookup that found nothing. The
        // continuation then creates the top folder and stores the server's id in fileId.
        Task created = done((Task) new ChainedContinuation(top, new String[] {top.label}, 0).then(done(drive.submit(ArrayList::new))));
        assertTrue(created.isSuccessful());
        assertEquals(top.fileId, server.named(top.label).get(0).id);
    }

    @Test
    public void listedFilesAreCachedByPathAndName() throws Exception {
        DriveService drive = drive();
        com.google.api.services.drive.model.File meta = new com.google.api.services.drive.model.File();
        // Creates the folder on the server directly, so DriveFolder is built from a known id.
        String id = drive.driveClient.files().create(meta.setName("list" + roots).setMimeType(DriveServerStandIn.FOLDER)).execute().getId();
        DriveFolder folder = new DriveFolder(drive, id, null, "list" + roots);
        for (String name : new String[] {"a.sav", "b.sav"}) {
            // The same metadata object is reused: the folder's mime type is cleared, and each file
            // gets the folder as parent and SAVE_TYPE "slots".
            meta.setName(name).setMimeType(null).setParents(Collections.singletonList(id)).setAppProperties(Collections.singletonMap("SAVE_TYPE", "slots"));
            drive.driveClient.files().create(meta).execute();
        }
        // Runs the listing synchronously on this thread.
        new ChildrenListCallable(folder, new ArrayList(), 1).call();
        // Children are keyed by SAVE_TYPE followed by name, so "slots" plus "a.sav" gives
        // "slotsa.sav".
        assertEquals("a.sav", ((FileEntry) folder.childrenByKey.get("slotsa.sav")).label);
        assertEquals("b.sav", ((FileEntry) folder.childrenByKey.get("slotsb.sav")).label);
    }

    @Test
    public void continuationThatThrowsFailsItsTask() throws Exception {
        Task chained = done(drive().submit(ArrayList::new).continueWithTask(task -> {
            throw new IOException("no follow-up");
        }));
        // An exception thrown in the continuation fails the chained task, and the task keeps that
        // exception.
        assertFalse(chained.isSuccessful());
        assertTrue(chained.getException() instanceof IOException);
    }
}
