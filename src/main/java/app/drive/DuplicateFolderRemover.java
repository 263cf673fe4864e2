package app.drive;

import app.tasks.IgnoreResultContinuation;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.List;

// Once the merge has moved their files, clears and deletes every folder after the first one in the list.
public final class DuplicateFolderRemover implements Continuation
{
	public final List items;
	public final boolean forceReload;

	public DuplicateFolderRemover(List aggregate, boolean z) {
		this.items = aggregate;
		this.forceReload = z;
	}

	@Override
	public final Object then(Task task) {
		// Index 0 is skipped, so a list of zero or one folders does nothing and the first folder
		// keeps its children.
		for (int i = 1; i < items.size(); ++i) {
			if (forceReload) {
				DriveFolder folder = (DriveFolder) items.get(i);
				String name = folder.owner.label;
				// Children are cleared before the delete is submitted, so the cached listing is
				// empty at once, not only after the delete finishes.
				folder.childrenByKey.clear();
				// Only in forced mode is a continuation attached to the delete task.
				folder.service.submit(new DeleteOrSnapshotCallable(folder, true, 0)).continueWith(new IgnoreResultContinuation(folder, 2));
			} else {
				DriveFolder folder = (DriveFolder) items.get(i);
				folder.childrenByKey.clear();
				// No continuation is attached here, so this delete's result is not observed.
				folder.service.submit(new DeleteOrSnapshotCallable(folder, true, 0));
			}
		}
		// The continuation yields no value; callers chained after it receive null.
		return null;
	}
}
