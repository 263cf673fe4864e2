/*
 * Runs one blocking Drive call on the worker thread, picked by kind: download a file into a sink,
 * move a file between parent folders, or create a folder. Every kind first resets the target's
 * status to Success. On an IOException it stores the mapped error in status and rethrows. Folder
 * creation also moves its key in the shared cache from being created to either in Drive or
 * could-not-be-created, and wakes threads waiting on the cache.
 */
package app.drive;

import android.util.Pair;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class DriveOperation implements Callable {
	public final int kind;
	public final Request target;
	public final Object argument;
	
	public DriveOperation(Request outer, Object arg, int kind) {
		this.kind = kind;
		this.target = outer;
		this.argument = arg;
	}
	/**
	 * <p>Kind 0 downloads a file, kind 1 moves a file to its current owner folder,
	 * any other kind creates a folder and records it in the shared folder cache.
	 */
	@Override
	public final Object call() throws IOException {
		switch (this.kind) {
		case 0: {
			OutputSink outputSink = (OutputSink) this.argument;
			FileEntry entry = (FileEntry) this.target;
			DriveService drive = entry.drive;
			AtomicReference status = entry.status;
			status.set(ResultCode.Success);
			try {
				// try-with-resources closes the sink's stream whether or not the download throws.
				try (OutputStream outStream = outputSink.getOutputStream()) {
					drive.driveClient.files().get(entry.fileId).executeMediaAndDownloadTo(outStream);
				}
				return null;
			} catch (IOException e) {
				status.set(DriveService.errorFromException(e));
				throw e;
			}
		}
		case 1: {
			CloudEntry oldParent = (CloudEntry) this.argument;
			FileEntry entry1 = (FileEntry) this.target;
			DriveService drive2 = entry1.drive;
			AtomicReference status = entry1.status;
			status.set(ResultCode.Success);
			// The metadata is built without parents because the move is done only through the add
			// and remove parent lists: the owner is the new folder and the argument is the old
			// one.
			File file2 = entry1.toMetadata(false);
			try {
				entry1.fileId = drive2.driveClient.
						files().update(entry1.fileId, file2)
						.setAddParents(((DriveFolder) entry1.owner)
								.fileId)
						.setRemoveParents(((DriveFolder) oldParent).fileId)
						.execute()
						.getId();
				return null;
			} catch (IOException e2) {
				status.set(DriveService.errorFromException(e2));
				throw e2;
			}
		}
		default: {
			DriveFolder outerDriveFolder = (DriveFolder) this.target;
			Pair key = (Pair) this.argument;
			AbstractMap cache = DriveService.cache;
			synchronized (cache) {
				// The key is marked as being created before the request is sent, so anyone reading
				// the cache meanwhile sees the folder in progress.
				cache.put(key, new Pair<>(CreationState.IsBeingCreatedOrLocated, null));
			}
			outerDriveFolder.status.set(ResultCode.Success);
			File file4 = new File();
			file4.setName(outerDriveFolder.label);
			file4.setMimeType("application/vnd.google-apps.folder");
			if (outerDriveFolder.owner != null) {
				ArrayList<String> parents = new ArrayList<>();
				parents.add(((DriveFolder) outerDriveFolder.owner).fileId);
				file4.setParents(parents);
			}
			try {
				file4.toPrettyString();
				File createdFile4 = outerDriveFolder.service.driveClient.files().create(file4).execute();
				// A null response is turned into an IOException so that the catch below records
				// the failure in both status and the cache.
				if (createdFile4 == null) {
					throw new IOException("Folder creation returned null");
				}
				outerDriveFolder.fileId = createdFile4.getId();
				CloudEntry owner = outerDriveFolder.owner;
				String label = outerDriveFolder.label;
				// A top-level folder has no owner to record it.
				if (owner != null) {
					((DriveFolder) owner).childrenByName.put(label, outerDriveFolder);
				}
				synchronized (cache) {
					cache.put(key, new Pair<>(CreationState.IsInDrive, outerDriveFolder));
					// notifyAll wakes threads blocked on the cache monitor so they can read the
					// settled state.
					cache.notifyAll();
				}
				return outerDriveFolder;
			} catch (IOException e3) {
				AtomicReference status = outerDriveFolder.status;
				status.set(DriveService.errorFromException(e3));
				AbstractMap cache2 = DriveService.cache;
				synchronized (cache2) {
					cache2.put(key, new Pair<>(CreationState.CouldNotBeCreatedOrLocated, null));
					cache2.notifyAll();
				}
				throw e3;
			}
		}
		}
	}
}
