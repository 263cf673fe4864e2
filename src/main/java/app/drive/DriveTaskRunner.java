package app.drive;

import com.belrebex.framework.CallableTask;
import com.belrebex.framework.ContinuationTask;
import com.belrebex.framework.HostActivity;
import com.belrebex.framework.PendingTask;
import com.belrebex.framework.WhenAllTask;
import com.google.android.gms.tasks.Task;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Class for running drive requests. Tasks are run in a single thread executor by
 * {@link #submit}.
 */
public abstract class DriveTaskRunner {
	public final HostActivity service;
	public final ExecutorService executor;
	
	public DriveTaskRunner(HostActivity service) {
		this.service = service;
		// A single thread runs every submitted Drive request in submission order.
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Runs a follow-up search for every entry after the first one and combines
	 * all outcomes with a {@link DuplicateFolderRemover}.
	 * 
	 * @param drive the service running the searches
	 * @param files the entries found; the first one is kept
	 * @param overwrite passed on to the {@link DuplicateFolderRemover}
	 * @return the combined task
	 */
	public static ContinuationTask mergeResults(DriveService drive, List files, boolean overwrite) {
		// files must not be empty, since get(0) would throw.
		CloudEntry leafToRetain = (CloudEntry) files.get(0);
		ArrayList mergeResults = new ArrayList<>();
		int size = files.size();
		int fi = 1;
		// Entries from index 1 on are searched again; index 0 is the entry that is kept.
		if (size > 1) {
			for (; fi < files.size(); fi++) {
				DriveFolder child = (DriveFolder) files.get(fi);
				String childId = child.fileId;
				DriveService childService = child.service;
				PendingTask results;
				if (childId == null) {
					results = childService.submit(new ErrorTask(3));
				} else {
					// The "nullnull" key is the concatenation of a null saveType with a null
					// label.
					CloudFile cached = (CloudFile) child.childrenByKey.get("nullnull");
					if (cached != null) {
						results = childService.submit(new SingletonListCallable(cached));
					} else {
						ArrayList query = new ArrayList<>();
						query.toString();
						results = childService.submit(new ChildrenListCallable(child, query, 1));
					}
				}
				Task merged = results.continueWithTask(new TaskChainContinuation(drive, 1, files, leafToRetain));
				IgnoreFailureListener listener = new IgnoreFailureListener();
				PendingTask mergedTask = (PendingTask) merged;
				// Failures of single searches are ignored so whenAll still completes.
				mergedTask.addOnFailureListener(mergedTask.executor, listener);
				mergeResults.add(mergedTask);
			}
		}
		return (ContinuationTask) drive.whenAll(mergeResults).continueWith(new DuplicateFolderRemover(files, overwrite));
	}
	
	/**
	 * Wraps the callable and runs it on the single thread executor; the returned task completes
	 * with its result.
	 */
	public final CallableTask submit(Callable task) {
		BackgroundExecutor taskExecutor = new BackgroundExecutor(this.executor);
		ExecutorService target = taskExecutor.executor;
		CallableTask callableTask = new CallableTask(target, task, 0);
		target.submit(callableTask);
		return callableTask;
	}
	
	public final WhenAllTask whenAll(ArrayList tasks) {
		BackgroundExecutor taskExecutor = new BackgroundExecutor(this.executor);
		return new WhenAllTask(taskExecutor.executor, tasks);
	}
}
