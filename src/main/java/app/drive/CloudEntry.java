package app.drive;

import com.belrebex.framework.CallableTask;
import com.belrebex.framework.PendingTask;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public abstract superclass for entries in (descending from) the cloud root
 * folder.  Tracks status by setting {@link #status} to allow other users
 * to learn about its state, which may be set from multiple threads.
 */
public abstract class CloudEntry extends Request {
	/**
	 * Status defaults to Success and is overwritten by each operation, possibly from several
	 * threads.
	 */
	public final DriveService drive;
	public boolean isRoot;
	public String path, remotePath;
	public final AtomicReference status;
	/**
	 * Creates an entry below the given owner, or a root entry when the owner is null.
	 * 
	 * @param drive the {@link DriveService} for the client
	 * @param owner the parent entry, or null
	 * @param name the name of this entry
	 */
	public CloudEntry(DriveService drive, CloudEntry owner, String name) {
		super(owner, name, false);
		this.drive = drive;
		boolean root = false;
		// A null owner makes this the root: path and remotePath are just the name.
		if (owner == null) {
			root = true;
		}
		this.isRoot = root;
		if (!root) {
			this.path = this.owner.path + "/" + this.label;
			// remotePath leaves out the root's name; for example root "r" with child "a" and
			// grandchild "b" gives "a/b", while path gives "r/a/b".
			if (!this.owner.isRoot) {
				this.remotePath = this.owner.remotePath + "/" + this.label;
			} else {
				this.remotePath = this.label;
			}
		} else {
			this.path = name;
			this.remotePath = name;
		}
		this.status = new AtomicReference<>(ResultCode.Success);
	}
	
	@Override
	public final String describe() {
		return this.path;
	}
	
	public abstract void updateNames(String baseName, String oldNamePrefix);
	public abstract void addChild(CloudEntry child);
	
	/**
	 * The root is created locally; any other entry searches its parent for a folder with this
	 * label.
	 */
	public final Task resolveFolder() {
		CloudEntry owner = this.owner;
		if (owner == null) {
			DriveFolder rootSource = (DriveFolder) this;
			FolderTask rootTask = new FolderTask(rootSource, 1);
			return rootSource.service.submit(rootTask).continueWithTask(new FolderCheckContinuation(this, 1));
		}
		String name = this.label;
		DriveFolder parent = (DriveFolder) owner;
		AtomicReference parentStatus = parent.status;
		parentStatus.set(ResultCode.Success);
		String parentId = parent.fileId;
		DriveService service = parent.service;
		PendingTask query;
		// A parent that has no Drive id yet cannot be queried; Missing is recorded and the task
		// yields null.
		if (parentId == null) {
			parentStatus.set(ResultCode.Missing);
			query = service.submit(new ErrorTask(3));
		} else {
			ArrayList list = new ArrayList<>();
			if (name != null && !name.isEmpty()) {
				// quotes and backslashes must be escaped inside a Drive query literal
				list.add("name = '" + name.replace("\\", "\\\\").replace("'", "\\'") + "'");
			}
			list.add("mimeType = 'application/vnd.google-apps.folder'");
			list.toString();
			query = service.submit(new ChildrenListCallable(parent, list, 0));
		}
		return query.continueWithTask(new FolderCheckContinuation(this, 2));
	}
	
	public final Task descend() {
		if (this.owner == null) {
			DriveFolder rootSource = (DriveFolder) this;
			FolderTask rootTask = new FolderTask(rootSource, 1);
			return rootSource.service.submit(rootTask).continueWithTask(new FolderCheckContinuation(this, 0));
		}
		// only the first path segment is looked up here; ChainedContinuation continues with the rest
		String[] pathParts = this.label.split("(/|\\\\)+", 2);
		// The label is reduced to its first segment; the full split is passed on.
		String firstPart = this.label = pathParts[0];
		// path and remotePath were made from the whole label: they end at the first segment
		this.path = this.owner.path + "/" + firstPart;
		this.remotePath = this.owner.isRoot ? firstPart : this.owner.remotePath + "/" + firstPart;
		return this.owner.findChild(firstPart).continueWithTask(new ChainedContinuation(this, pathParts, 0));
	}
	
	public abstract Task findFiles(String path, String label, boolean recursive, boolean flag);
	public abstract CallableTask findChild(String name);
	public abstract boolean exists();
}
