/*
 * Looks up child folders by name under one folder and publishes the outcome in DriveService's
 * shared cache for threads waiting on it. The key is first marked as being located. After the
 * listing it becomes could-not-be-located when nothing matched, or in Drive otherwise. A failed
 * listing records the error in the folder's status, marks the key failed and rethrows.
 */
package app.drive;

import android.util.Pair;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class SearchTask implements Callable {
	public final DriveFolder folder;
	public final Pair key;
	public final String namePart;
	public final ArrayList results;

	public SearchTask(DriveFolder folder, Pair key, String namePart, ArrayList results) {
		this.folder = folder;
		this.key = key;
		this.namePart = namePart;
		this.results = results;
	}
	/**
	 * <p>Lists the child folders of {@link #folder} matching {@link #namePart},
	 * records the outcome in the shared folder cache and returns the collected
	 * results.
	 */
	@Override
	public final Object call() throws IOException {
		DriveFolder entry = this.folder;
		Pair key00 = this.key;
		String filePart = this.namePart;
		ArrayList newList00 = this.results;
		AbstractMap cache = DriveService.cache;
		synchronized (cache) {
			cache.put(key00, new Pair<>(CreationState.IsBeingCreatedOrLocated, null));
		}
		ArrayList search = new ArrayList<>();
		// The name filter is added only when a name is given and the folder already knows some
		// children by name; otherwise every child folder is listed.
		if (filePart != null && !filePart.isEmpty() && !entry.childrenByName.isEmpty()) {
			// quotes and backslashes must be escaped inside a Drive query literal
			search.add("name = '" + filePart.replace("\\", "\\\\").replace("'", "\\'") + "'");
		}
		search.add("mimeType = 'application/vnd.google-apps.folder'");
		search.toString();
		try {
			// The collector is handed the results list, which is read afterwards to set the cache
			// state.
			entry.listChildren(search, new FilteredFileCollector(entry, filePart, newList00, 0));
			synchronized (cache) {
				if (newList00.isEmpty()) {
					cache.put(key00, new Pair<>(CreationState.CouldNotBeCreatedOrLocated, null));
				} else {
					// a single match is cached as the folder itself, several matches as null
					DriveFolder folder2 = newList00.size() == 1 ?
						(DriveFolder) newList00.get(0) : null;
					cache.put(key00, new Pair<>(CreationState.IsInDrive, folder2));
					Iterator fCollIter = newList00.iterator();
					while (fCollIter.hasNext()) {
						Request child = (CloudEntry) fCollIter.next();
						String filePart2 = child.label;
						// Each match whose label differs from the searched name gets its own entry
						// under (label, parent id). For example, a search for "a" that finds "a"
						// and "A" leaves the main key holding null, and ("A", id) holding the "A"
						// folder.
						if (!filePart2.equals(filePart)) {
							DriveService.cache.put(
									new Pair<>(filePart2, entry.fileId),
									new Pair<>(CreationState.IsInDrive, (DriveFolder) child));
						}
					}
				}
				DriveService.cache.notifyAll();
			}
			return newList00;
		} catch (IOException e) {
			AtomicReference status = entry.status;
			status.set(DriveService.errorFromException(e));
			AbstractMap cache3 = DriveService.cache;
			synchronized (cache3) {
				cache3.put(key00, new Pair<>(CreationState.CouldNotBeCreatedOrLocated, null));
				cache3.notifyAll();
			}
			throw e;
		}
	}
}
