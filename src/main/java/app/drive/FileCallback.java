package app.drive;

import com.google.api.services.drive.model.File;

/**
 * <p>Callback receiving a Drive {@link File}.
 */
public interface FileCallback {
	/**
	 * @param file the file metadata returned by Google Drive.
	 */
	void onFileListed(File file);
}
