/*
 * A file entry bound to a Drive service; fileId stays null until it is assigned, unless the second
 * constructor supplies one. toMetadata turns the entry's fields into Drive File metadata for
 * UploadTask and DriveOperation.
 */
package app.drive;

import android.util.ArrayMap;

import com.google.api.services.drive.model.File;

import java.util.ArrayList;

public final class FileEntry extends CloudFile {
	public final DriveService drive;
	public String fileId;

	public FileEntry(DriveService drive, CloudEntry folder, String label, String etag,
			String saveType, String lastSync) {
		super(folder, label, etag, saveType, lastSync);
		this.drive = drive;
		this.fileId = null;
	}
	public FileEntry(DriveService drive, String fileId, CloudEntry folder, String label,
			String etag,
			String saveType, String lastSync) {
		super(folder, label, etag, saveType, lastSync);
		this.drive = drive;
		this.fileId = fileId;
	}
	/**
	 * The application properties carry the etag and save type, plus the last sync only when it is
	 * set. Parents are added only when requested and an owner exists, so a move passes false and
	 * changes parents separately.
	 */
	public final File toMetadata(boolean setParents) {
		File file1 = new File();
		ArrayMap<String, String> appProperties4 = new ArrayMap<String, String>();
		appProperties4.put("ETAG", this.etag);
		appProperties4.put("SAVE_TYPE", this.folder);
		String lastSync = this.lastSync;
		if (lastSync != null) {
			appProperties4.put("LAST_SYNC", lastSync);
		}
		file1.setAppProperties(appProperties4);
		file1.setName(this.label);
		if (this.owner != null && (setParents)) {
			ArrayList<String> parents = new ArrayList<String>();
			parents.add(((DriveFolder) this.owner).fileId);
			file1.setParents(parents);
		}
		return file1;
	}
}
