package app.drive;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CloudFile extends Request
{
	// Folder the request refers to; empty for the top level.
	public final String folder;

	// Outcome of the request; starts as Success.
	public final AtomicReference status = new AtomicReference(ResultCode.Success);

	/**
	 * Unlike folder, etag and lastSync stay mutable and can be updated after the request is built.
	 */
	public String etag;

	public String lastSync;

	/**
	 * Argument order differs from field order: the second string is the etag, the third the
	 * folder, the fourth the last sync time.
	 */
	public CloudFile(CloudEntry entry, String str, String str2, String str3, String str4) {
		// The first string goes to Request unchanged, and the flag true is fixed for every cloud
		// file.
		super(entry, str, true);
		this.etag = str2;
		this.folder = str3;
		this.lastSync = str4;
	}

	// Returns the label alone, or prefixed with the folder when one is set.
	@Override
	public final String describe() {
		// With folder "docs" and label "x" this gives "docs/x"; folder must not be null.
		return folder.isEmpty() ? label : folder + "/" + label;
	}

	/**
	 * Read through the atomic reference, so another thread may change the value between calls.
	 */
	public final ResultCode getStatus() {
		// The cast is unchecked, so only ResultCode values may ever be stored in status.
		return (ResultCode) status.get();
	}
}
