/*
 * Gives task chains a Task to return when a step cannot go on. Every kind fails with an
 * IOException except kind 3.
 */
package app.drive;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * <p>Task that fails with the error message for its kind, except for kind 3,
 * which yields null.
 */
public final class ErrorTask implements Callable {
	public final int kind;
	public ErrorTask(int arg) {
		this.kind = arg;
	}
	@Override
	public final Object call() throws IOException {
		switch (this.kind) {
		case 6:
			throw new IOException("findDeduplicateOrCreateFolderCloudDrive() failed");
		case 5:
			throw new IOException("findDeduplicateOrCreateFolderCloudDrive() failed");
		case 4:
			throw new IOException("findDeduplicateOrCreateFolderCloudDrive() failed");
		// Kind 3 completes successfully with a null result, so a continuation reading getResult
		// sees null rather than an exception.
		case 3:
			return null;
		case 2:
			throw new IOException("searchChildren() failed");
		case 1:
			throw new IOException("searchChildren() failed");
		case 0:
			throw new IOException("findFilesCloudDrive() failed");
		default:
			throw new IOException("findOrCreateSaveFolder() failed");
		}
	}
}
