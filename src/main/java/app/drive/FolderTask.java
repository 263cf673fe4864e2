/*
 * Performs folder work on the Drive executor, chosen by kind: a snapshot of the known child
 * folders, a new root entry, or creating the folder in Drive.
 */
package app.drive;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class FolderTask implements Callable {
	public final int kind;
	public final DriveFolder folder;

	public FolderTask(DriveFolder folder, int arg) {
		this.kind = arg;
		this.folder = folder;
	}
	/**
	 * Kind 0 lists the known child folders, kind 1 creates the root folder entry,
	 * any other kind creates the folder in Drive.
	 */
	@Override
	public final Object call() throws IOException {
		switch (this.kind) {
		case 0: {
			DriveFolder entry = this.folder;
			// Copying the values means later changes to childrenByName do not affect the returned
			// list.
			return new ArrayList<>(entry.childrenByName.values());
		}
		case 1:
			return new DriveFolder(this.folder.service, "root", null, "");
		default: {
			DriveFolder entry = this.folder;
			DriveService outerDrive = entry.service;
			AtomicReference status = entry.status;
			status.set(ResultCode.Success);
			File file = new File();
			file.setName(entry.label);
			file.setMimeType("application/vnd.google-apps.folder");
			if (entry.owner != null) {
				ArrayList<String> ownerFileIdList = new ArrayList<>();
				ownerFileIdList.add(((DriveFolder) entry.owner).fileId);
				file.setParents(ownerFileIdList);
			}
			try {
				file.toPrettyString();
				File file3 = outerDrive.driveClient.files().create(file).execute();
				if (file3 == null) {
					throw new IOException("Folder creation returned null");
				}
				// The new Drive id is stored on the entry and the task yields null. Unlike
				// DriveOperation's create kind, neither the shared cache nor the owner's
				// childrenByName is touched.
				entry.fileId = file3.getId();
				return null;
			} catch (IOException e2) {
				status.set(DriveService.errorFromException(e2));
				throw e2;
			}
		}
		}
	}
}
