/*
 * Pushes a FileEntry's metadata and content to Drive on the worker thread, then records the entry
 * in its owner folder's childrenByKey under save type plus label. Status is reset to Success
 * before the call. On failure it is set to the mapped error and the exception is rethrown.
 */
package app.drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>Uploads a file to Drive: kind 0 creates a new Drive {@link File}, any other
 * kind updates the existing one and adds it to the owner folder.
 */
public final class UploadTask implements Callable {
	public final int kind;
	public final FileEntry entry;
	public final File file;
	public final FileContent content;
	
	/**
	 * @param entry the entry to upload
	 * @param file the file metadata
	 * @param content the file content
	 * @param kind 0 to create, otherwise update
	 */
	public UploadTask(FileEntry entry, File file, FileContent content, int kind) {
		this.kind = kind;
		this.entry = entry;
		this.file = file;
		this.content = content;
	}
	
	@Override
	public final Object call() throws IOException {
		switch (this.kind) {
		case 0: {
			File file6 = this.file;
			FileContent content6 = this.content;
			FileEntry outerFileEntry1 = this.entry;
			DriveService drive2 = outerFileEntry1.drive;
			AtomicReference status = outerFileEntry1.status;
			status.set(ResultCode.Success);
			try {
				// The returned id becomes fileId; the owner must be a DriveFolder for the
				// registration below.
				outerFileEntry1.fileId = drive2.driveClient.files().create(file6, content6).execute().getId();
				file6.toPrettyString();
				CloudEntry owner2 = outerFileEntry1.owner;
				String saveType = outerFileEntry1.folder;
				String label = outerFileEntry1.label;
				DriveFolder folder = (DriveFolder) owner2;
				// Keys are plain concatenation, so save type "auto" with label "s1" gives
				// "autos1". Two null values give "nullnull", which is the key mergeResults reads.
				folder.childrenByKey.put(saveType + label, outerFileEntry1);
				return null;
			} catch (IOException e5) {
				status.set(DriveService.errorFromException(e5));
				throw e5;
			}
		}
		default: {
			File file5 = this.file;
			FileContent content5 = this.content;
			FileEntry outerFileEntry2 = this.entry;
			String saveType = outerFileEntry2.folder;
			DriveService drive = outerFileEntry2.drive;
			AtomicReference status = outerFileEntry2.status;
			status.set(ResultCode.Success);
			try {
				outerFileEntry2.fileId = drive.driveClient
						.files()
						.update(
								outerFileEntry2.fileId,
								file5, content5)
						.setAddParents(((DriveFolder) outerFileEntry2.owner).fileId)
						.execute()
						.getId();
				file5.toPrettyString();
				// updateNames runs on the owner before the entry is registered again under the
				// same key.
				outerFileEntry2.owner.updateNames(saveType, outerFileEntry2.label);
				CloudEntry owner = outerFileEntry2.owner;
				String label = outerFileEntry2.label;
				DriveFolder folder = (DriveFolder) owner;
				folder.childrenByKey.put(saveType + label, outerFileEntry2);
				return null;
			} catch (IOException e4) {
				status.set(DriveService.errorFromException(e4));
				throw e4;
			}
		}
		}
	}
}
