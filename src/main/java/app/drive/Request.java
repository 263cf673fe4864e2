package app.drive;

// Base of the requests made against a cloud entry.
public abstract class Request
{
	// Entry the request belongs to.
	public CloudEntry owner;

	// Short name of the request, shown in brackets by toString().
	public String label;

	public final boolean isFile;

	/**
	 * The isFile flag is fixed at construction; every cloud file passes true, a folder false.
	 */
	public Request(CloudEntry entry, String str, boolean z) {
		this.owner = entry;
		this.label = str;
		this.isFile = z;
	}

	// Text describing the target of this request.
	public abstract String describe();

	@Override
	public final String toString() {
		// For example, label "sync" with description "a/sync" gives "[sync] (a/sync)".
		return "[" + label + "] (" + describe() + ")";
	}
}
