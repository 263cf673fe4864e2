/*
 * Downloads game data packs through the Play asset pack library, reports their progress to native
 * code and a progress dialog, and hands each installed pack's files to the native loader.
 * loadBundle either loads a pack that is already installed through tryLoadInstalledPack, or
 * registers it in the index-aligned per-pack lists and starts a fetch. onStateUpdate, registered
 * as the state listener, folds each update into combined progress, refreshes the dialog, and on
 * COMPLETED queues the native load. loadPackNative runs that load on taskQueue and ends in
 * onPackCompleted, which closes the dialog once loadingPacks is empty. The pack lists and both
 * dialog fields are shared between the listener callbacks and the queued tasks, and are guarded by
 * lock.
 */
package com.belrebex.framework;

import android.content.res.Resources;
import android.os.Handler;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.hitmanbloodmoney_android.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FeralAssetPacksHandler implements AssetPackStateUpdateListener {
    /**
     * Handles the end of a fetch for one bundle. On success only a core pack is loaded here; a
     * non-core pack waits for the COMPLETED state in onStateUpdate.
     */
    class PackFetchCompleteListener implements OnCompleteListener<AssetPackStates> {
        final String bundle;

        PackFetchCompleteListener(String bundle)
        {
            this.bundle = bundle;
        }

        @Override
        public void onComplete(@NonNull Task<AssetPackStates> task)
        {
            // A failed fetch offers a retry for core packs while the bundle is still loading, and
            // then marks it complete, so the progress dialog can close.
            if (!task.isSuccessful()) {
                showDownloadFailedDialog(bundle);
                onPackCompleted(bundle);
            }
            else if (isCorePack(bundle)) {
                // If the pack has no install location yet, tryLoadInstalledPack calls
                // onPackCompleted instead, which removes the bundle from loadingPacks.
                tryLoadInstalledPack(bundle);
            }
        }
    }

    /**
     * Runs once on the main thread, 20 seconds after construction. It queries the states of every
     * requested pack only while the progress dialog exists and the activity is shown, and only a
     * failure of that query leads to any action.
     */
    class PendingBgPurchasesCheck implements Runnable {
        @Override
        public void run()
        {
            if (progressDialog != null && activity.isShown())
                AssetPackManagerFactory.getInstance(activity).getPackStates(requestedPacks).addOnFailureListener(new PendingBgPurchasesListener());
        }
    }

    class PendingBgPurchasesListener implements OnFailureListener {
        @Override
        public void onFailure(@NonNull Exception exception)
        {
            exception.printStackTrace();

            // Only a RuntimeExecutionException caused by an IllegalStateException or IOException
            // leads to the pending background transactions screen; any other failure is only
            // printed.
            if (exception instanceof RuntimeExecutionException) {
                Throwable cause = exception.getCause();
                if (cause instanceof IllegalStateException || cause instanceof IOException) {
                    cancelLoadBundle("data_core");
                    cancelLoadBundle("data_support1");
                    cancelLoadBundle("data_support2");
                    cancelLoadBundle("data_support3");
                    stopWaitingForProgress();
                    activity.showPendingBackgroundTransactions();
                }
            }
        }
    }

    static class CellularConfirmListener implements OnSuccessListener<Integer> {
        @Override
        public void onSuccess(Integer result)
        {
        }
    }

    /**
     * The back button, when pressed on the front dialog, and the cancel button both close the
     * progress dialog and ask the activity to shut down. waitForProgress offers the cancel button
     * only when no core pack is loading.
     */
    class ProgressDialogDismissListener implements BackButtonListener, CancelButtonListener {
        @Override
        public void onBackPressed(boolean isFrontDialog)
        {
            if (!isFrontDialog || progressDialog == null)
                return;
            progressDialog.dismiss();
            activity.onShutdownRequested();
        }

        @Override
        public void onCancelPressed()
        {
            progressDialog.dismiss();
            activity.onShutdownRequested();
        }
    };

    /**
     * Listener for the retry-or-quit dialog built in showDownloadFailedDialog. Retry runs
     * loadBundle again for the same pack, quit asks the activity to shut down, and back does
     * nothing.
     */
    class DownloadRetryListener implements DialogListener {
        private final String resourcePackName;

        protected DownloadRetryListener(String resourcePackName)
        {
            this.resourcePackName = resourcePackName;
        }

        @Override
        public void onBackPressed(boolean isFrontDialog)
        {

        }

        @Override
        public void onPositiveResponse()
        {
            loadBundle(resourcePackName);
        }

        @Override
        public void onNegativeResponse()
        {
            activity.onShutdownRequested();
        }
    };

    public final FeralGameActivity activity;
    /**
     * Non-null only while the download progress dialog is open; onStateUpdate writes into it and
     * stopWaitingForProgress clears it.
     */
    public @Nullable FeralCommonDialog progressDialog;
    /**
     * Limits the cellular data confirmation to one showing; loadBundle resets it before each new
     * fetch.
     */
    public boolean cellularPromptShown;

    public long bytesDownloaded = 0;
    public long totalBytes = 0;

    /**
     * Mean of the per-pack transfer percentages, recomputed from zero on each state update.
     */
    public float progressPercent = 0f;
    public float progressPerPackDivider = 0f;

    /**
     * When non-zero, replaces the sum of per-pack totals as the byte total used in onStateUpdate.
     */
    public long totalBundleSize = 0;

    /**
     * While set, showDownloadFailedDialog shows nothing further.
     */
    public @Nullable FeralCommonDialog errorDialog;

    /**
     * Bundles still being fetched or loaded; onPackCompleted removes them.
     */
    public final ArrayList<String> loadingPacks;
    /**
     * Bundles the native loader accepted; loadPackNative and tryLoadInstalledPack skip these.
     */
    public final ArrayList<String> loadedPacks;

    /**
     * Every bundle passed to registerPack, in call order, and its index selects the matching entry
     * in each of the five per-pack lists below. A bundle fetched again after it completes is
     * appended a second time, and indexOf then returns its first entry.
     */
    public final ArrayList<String> requestedPacks;
    public final ArrayList<Long> bytesDownloadedPerPack;
    public final ArrayList<Integer> progressPerPack;

    public final ArrayList<Long> startBytesPerPack;
    public final ArrayList<Integer> startPercentPerPack;
    public final ArrayList<Long> totalBytesPerPack;

    /**
     * Queue that loadPackNative posts each native load to.
     */
    public final TaskRunner taskQueue;

    /**
     * Guards the pack lists, the dialogs and the progress fields. Java monitors are reentrant, so
     * the nested locking in onPackCompleted and stopWaitingForProgress does not block.
     */
    public final Object lock;

    public final List bundleNames;

    public final Handler mainHandler;
    public final PendingBgPurchasesCheck timeoutTask;

    /**
     * A core pack cannot be cancelled through cancelLoadBundle, removes the cancel button from the
     * progress dialog, and gets a retry dialog when it fails.
     */
    public static boolean isCorePack(String name)
    {
        return name.equals("data_core")
            || name.equals("data_support1")
            || name.equals("data_support2")
            || name.equals("data_support3");
    };

    private static native void nativeAvailableAssets(String[] bundleNames);
    private static native void nativeLoadAssetProgress(String bundleName, int status, long bytesDownloaded, long downloadSize, double percentComplete, int errorCode);
    private static native void nativeProgressAssetCompleted(String bundleName);
    /**
     * Receives each file's name, start offset and size within installed storage, as given by
     * AssetLocation. Returns true when the pack data was accepted, and only then is the pack added
     * to loadedPacks.
     */
    private static native boolean nativeLoadAssetPackData(String bundleName,
                                                          boolean sigFileAvailable,
                                                          String sigFileName,
                                                          String assetFileName,
                                                          long sigFileStart,
                                                          long assetFileStart,
                                                          long sigFileSize,
                                                          long assetFileSize);

    /**
     * Sends the bundle names to native code, registers this object for pack state updates, and
     * schedules the 20-second check on the main looper.
     */
    public FeralAssetPacksHandler(FeralGameActivity activity, List bundleNames)
    {
        this.cellularPromptShown = false;
        this.activity = activity;
        this.loadingPacks = new ArrayList();
        this.loadedPacks = new ArrayList();
        this.requestedPacks = new ArrayList();
        this.bytesDownloadedPerPack = new ArrayList();
        this.progressPerPack = new ArrayList();
        this.startBytesPerPack = new ArrayList();
        this.startPercentPerPack = new ArrayList();
        this.totalBytesPerPack = new ArrayList();
        this.taskQueue = new TaskRunner(null);
        this.lock = new Object();
        this.bundleNames = bundleNames;

        nativeAvailableAssets((String[])bundleNames.toArray(new String[0]));
        final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);
        assetPackManager.registerListener(this);

        mainHandler = new Handler(activity.getMainLooper());
        timeoutTask = new PendingBgPurchasesCheck();
        mainHandler.postDelayed(timeoutTask, 20000L);
    }

    /**
     * Returns true only when the bundle is already loaded, or is installed and its load has been
     * queued. It returns false for a null or empty name, for a bundle already in loadingPacks, and
     * when a fetch was started. For example, the first call for a pack that is not installed
     * registers it, starts a fetch and returns false; a second call before it completes returns
     * false without starting another fetch.
     */
    @Keep
    public boolean loadBundle(String bundle)
    {
        boolean inProgress = false;

        if (bundle == null || bundle.isEmpty())
            return false;

        synchronized (lock) {
            // Skipping bundles already in loadingPacks keeps one bundle from being fetched twice
            // at once.
            if (!loadingPacks.contains(bundle)) {
                if (!tryLoadInstalledPack(bundle)) {
                    cellularPromptShown = false;

                    // Registered while lock is held and before the fetch starts, so any state
                    // update for this bundle waits for the lock and then finds the bundle's index.
                    registerPack(bundle);

                    final AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);
                    assetPackManager.fetch(Collections.singletonList(bundle)).addOnCompleteListener(new PackFetchCompleteListener(bundle));
                }
                else
                    inProgress = true;
            }
        }

        return inProgress;
    }

    /**
     * Only non-core bundles still in loadingPacks are cancelled. The cancel is followed by a
     * loadPackNative call with no files, and its task ends in onPackCompleted, which takes the
     * bundle out of loadingPacks.
     */
    @Keep
    public void cancelLoadBundle(String bundle)
    {
        synchronized (lock) {
            if (bundle != null && !bundle.isEmpty()) {
                if (!isCorePack(bundle) && loadingPacks.contains(bundle)) {
                    AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);
                    assetPackManager.cancel(Collections.singletonList(bundle));

                    loadPackNative(bundle, false, null, null, 0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Opens the progress dialog if some bundle is loading and no dialog is open. If nothing is
     * loading, onPackCompleted(null) closes any open dialog. The cancel button is left out when
     * any loading bundle is a core pack.
     */
    @Keep
    public void waitForProgress()
    {
        synchronized (lock) {
            if (!loadingPacks.isEmpty()) {
                if (progressDialog == null) {
                    boolean isCoreDownload = false;
                    for (String bundleName : loadingPacks) {
                        if (isCorePack(bundleName))
                            isCoreDownload = true;
                    }
                    final String cancelButton = activity.getResources().getString(R.string.GenericUI_Cancel);

                    progressDialog = FeralCommonDialog.createProgress(0, activity,
                            new ProgressDialogDismissListener(), -1.0f, null, activity.getResources().getString(R.string.RemoteResources_DownloadingData),
                            null, isCoreDownload ? null : cancelButton, 1);
                }
            }
            else {
                onPackCompleted(null);
            }
        }
    }

    @Keep
    public void stopWaitingForProgress()
    {
        synchronized (lock) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * A null bundle means nothing is pending, so it only closes the dialog. A bundle that is not
     * in loadingPacks changes nothing, so repeated completions are ignored. Otherwise the bundle
     * is removed, native code is told, and the dialog closes when the last loading bundle
     * finishes.
     */
    public final void onPackCompleted(String bundle)
    {
        boolean noPendingPacks = false;

        synchronized (lock) {
            if (bundle == null)
                noPendingPacks = true;
            else if (loadingPacks.contains(bundle)) {
                loadingPacks.remove(bundle);

                // Sets the downloaded bytes to the pack's total so the combined byte count treats
                // it as finished; a pack with a 500-byte total now counts 500 downloaded.
                bytesDownloadedPerPack.set(requestedPacks.indexOf(bundle), totalBytesPerPack.get(requestedPacks.indexOf(bundle)));

                noPendingPacks = loadingPacks.isEmpty();
                nativeProgressAssetCompleted(bundle);
            }

            if (noPendingPacks && progressDialog != null)
                stopWaitingForProgress();
        }
    }

    /**
     * The caller must hold lock, as loadBundle does. Adds the bundle to loadingPacks and appends
     * one zeroed entry to each per-pack list, keeping them index-aligned with requestedPacks.
     */
    public final void registerPack(String bundle)
    {
        loadingPacks.add(bundle);

        requestedPacks.add(bundle);
        bytesDownloadedPerPack.add(0L);
        progressPerPack.add(0);
        startBytesPerPack.add(0L);
        startPercentPerPack.add(0);
        totalBytesPerPack.add(0L);
    }

    /**
     * Shows one retry-or-quit dialog, and only for a core pack that is still loading. A failed
     * non-core pack shows nothing, and the progress dialog is closed first so the error dialog
     * takes its place.
     */
    public final void showDownloadFailedDialog(String bundleName)
    {
        if (errorDialog != null)
            return;

        if (isCorePack(bundleName) && loadingPacks.contains(bundleName)) {
            final Resources r = activity.getResources();

            stopWaitingForProgress();

            errorDialog = FeralCommonDialog.createSimple(
                    activity,
                    new DownloadRetryListener(bundleName),
                    r.getString(R.string.RemoteResources_DownloadFailed),
                    r.getString(R.string.RemoteResources_AssetPackDownloadFailed),
                    r.getString(R.string.GenericUI_Retry),
                    r.getString(R.string.GenericUI_QuitGameGeneric));
        }
    }

    /**
     * Posts a task that, while holding lock, calls the native loader unless the pack is already in
     * loadedPacks and records the pack when the loader accepts it. It then calls onPackCompleted
     * even when the load fails, so the progress dialog can still close.
     */
    public final void loadPackNative(String bundle, boolean sigFileAvailable, String sigFileName, String assetFileName, long sigFileStart, long assetFileStart, long sigFileSize, long assetFileSize)
    {
        final String task_packName = bundle;
        final boolean task_sigFileAvailable = sigFileAvailable;
        final String task_sigFileName = sigFileName;
        final String task_assetFileName = assetFileName;
        final long task_sigFileStart = sigFileStart;
        final long task_assetFileStart = assetFileStart;
        final long task_sigFileSize = sigFileSize;
        final long task_assetFileSize = assetFileSize;

        taskQueue.post(() -> {
            synchronized (lock) {
                if (!loadedPacks.contains(task_packName)) {
                    if (nativeLoadAssetPackData(task_packName, task_sigFileAvailable, task_sigFileName, task_assetFileName, task_sigFileStart, task_assetFileStart, task_sigFileSize, task_assetFileSize))
                        loadedPacks.add(task_packName);
                }

                onPackCompleted(task_packName);
            }
        });
    }

    /**
     * Returns true when the pack is already loaded or has an install location, and in the second
     * case queues a native load. The manager lookups run under lock, and the load is queued after
     * the lock is released. Any other case, an already loaded pack included, goes straight to
     * onPackCompleted.
     */
    public final boolean tryLoadInstalledPack(final String bundle)
    {
        final String task_packName;
        final AssetLocation task_sigFileLocation;
        final AssetLocation task_assetFileLocation;
        long task_sigFileSize = 0;
        long task_sigFileStart = 0;
        long task_assetFileSize = 0;
        long task_assetFileStart = 0;
        String task_sigFileName = null;
        String task_assetFileName = null;
        boolean task_bundleExists = false;
        boolean task_sigFileAvailable = false;
        AssetLocation task_manifestLocation = null;
        boolean alreadyInstalled = false;

        synchronized (lock) {
            if (!loadedPacks.contains(bundle)) {
                AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(activity);

                if (assetPackManager.getPackLocation(bundle) != null) {
                    task_bundleExists = true;
                    // File names are derived from the bundle name, so for data_core the lookups
                    // are data_core.pack.sig, data_core.pack and data_core.manifest.
                    task_sigFileLocation = assetPackManager.getAssetLocation(bundle, bundle + ".pack.sig");
                    task_assetFileLocation = assetPackManager.getAssetLocation(bundle, bundle + ".pack");
                    task_manifestLocation = assetPackManager.getAssetLocation(bundle, bundle + ".manifest");
                }
                else {
                    task_sigFileLocation = null;
                    task_assetFileLocation = null;
                    task_manifestLocation = null;
                }
            }
            else {
                task_sigFileLocation = null;
                task_assetFileLocation = null;
                alreadyInstalled = true;
            }
            task_packName = bundle;
        }

        if (task_bundleExists) {
            // When both the signature and the pack file exist, both are passed with the signature
            // flag set. Otherwise the manifest is passed as the asset file without a signature,
            // and if neither is found the load is queued with no files.
            if (task_sigFileLocation != null && task_assetFileLocation != null) {
                task_sigFileAvailable = true;
                task_sigFileName = task_sigFileLocation.path();
                task_assetFileName = task_assetFileLocation.path();
                task_sigFileStart = task_sigFileLocation.offset();
                task_assetFileStart = task_assetFileLocation.offset();
                task_sigFileSize = task_sigFileLocation.size();
                task_assetFileSize = task_assetFileLocation.size();

            }
            else if (task_manifestLocation != null) {
                task_sigFileAvailable = false;
                task_assetFileName = task_manifestLocation.path();
                task_assetFileStart = task_manifestLocation.offset();
                task_assetFileSize = task_manifestLocation.size();
            }

            loadPackNative(task_packName, task_sigFileAvailable, task_sigFileName, task_assetFileName, task_sigFileStart, task_assetFileStart, task_sigFileSize, task_assetFileSize);
        }
        else
            onPackCompleted(task_packName);

        return task_bundleExists || alreadyInstalled;
    }

    /**
     * Called for each state change of any pack. Under lock it updates the per-pack lists,
     * recomputes the combined progress and refreshes the dialog. After the lock is released, it
     * forwards the raw state to native code and acts on the status.
     */
    @Override
    public final void onStateUpdate(@NonNull AssetPackState assetPackState)
    {
        final String name;
        final int status;
        final long bytesDownloaded;
        final long bytesTotal;

        synchronized (lock) {
            final Resources r = activity.getResources();

            progressPercent = 0f;

            // For a tracked pack, the bytes are summed over all requested packs and the
            // percentages are averaged. For example, packs at 200 of 500 bytes (40%) and 300 of
            // 300 bytes (100%) give progressPercent 70 and 500 of 800 bytes.
            if (requestedPacks.contains(assetPackState.name())) {
                int idx = requestedPacks.indexOf(assetPackState.name());

                bytesDownloadedPerPack.set(idx, assetPackState.bytesDownloaded());

                progressPerPack.set(idx, assetPackState.transferProgressPercentage());

                totalBytesPerPack.set(idx, assetPackState.totalBytesToDownload());

                long combinedDownloadedBytes = 0;
                for (long bytesTotalForPack: bytesDownloadedPerPack) {
                    combinedDownloadedBytes += bytesTotalForPack;
                }
                for (int packTotalPercent: progressPerPack) {
                    progressPercent += packTotalPercent;
                }
                progressPercent /= requestedPacks.size();

                bytesDownloaded = combinedDownloadedBytes;

                if (totalBundleSize != 0)
                    bytesTotal = totalBundleSize;
                else {
                    long combinedTotalBytes = 0;
                    for (long packTotalBytes: totalBytesPerPack) {
                        combinedTotalBytes += packTotalBytes;
                    }
                    bytesTotal = combinedTotalBytes;
                }
            }
            else {
                // A pack that was not requested here is reported with its own figures.
                bytesDownloaded = assetPackState.bytesDownloaded();
                bytesTotal = assetPackState.totalBytesToDownload();
                progressPercent = assetPackState.transferProgressPercentage();
            }

            this.bytesDownloaded = bytesDownloaded;

            float displayProgress = 0f;
            String dialogTitle;
            String progressSubtitle;

            if (progressDialog != null) {
                // While any bundle is loading, the progress is based on bytes whatever the status.
                // 500 of 800 bytes gives 0.625, and after multiplying by 100 and truncating the
                // text shows 62.
                if (!loadingPacks.isEmpty()) {
                    displayProgress = bytesDownloaded / (float)bytesTotal;
                    dialogTitle = r.getString(R.string.RemoteResources_UICurrentlyDownloading);
                    progressSubtitle = r.getString(R.string.Startup_DownloadPercentCompleteNoTime);
                    progressSubtitle = progressSubtitle.replace("#{percent_complete}", Integer.toString((int)(displayProgress * 100.0f)));
                    progressSubtitle = progressSubtitle.replace("#{bytes_complete}", Utilities.formatByteSize(activity, bytesDownloaded));
                    progressSubtitle = progressSubtitle.replace("#{bytes_total}", Utilities.formatByteSize(activity, bytesTotal));
                } else {
                    // With nothing loading, the text follows this pack's status. TRANSFERRING and
                    // COMPLETED show the install percentage instead of bytes.
                    switch (assetPackState.status()) {
                        case AssetPackStatus.DOWNLOADING: {
                            displayProgress = bytesDownloaded / (float) bytesTotal;
                            dialogTitle = r.getString(R.string.RemoteResources_UICurrentlyDownloading);
                            progressSubtitle = r.getString(R.string.Startup_DownloadPercentCompleteNoTime);
                            progressSubtitle = progressSubtitle.replace("#{percent_complete}", Integer.toString((int)(displayProgress * 100.0f)));
                            progressSubtitle = progressSubtitle.replace("#{bytes_complete}", Utilities.formatByteSize(activity, bytesDownloaded));
                            progressSubtitle = progressSubtitle.replace("#{bytes_total}", Utilities.formatByteSize(activity, bytesTotal));
                            break;
                        }

                        case AssetPackStatus.PENDING: {
                            dialogTitle = r.getString(R.string.RemoteResources_UICurrentlyDownloading);
                            progressSubtitle = r.getString(R.string.RemoteResources_Processing);
                            break;
                        }

                        case AssetPackStatus.TRANSFERRING:
                        case AssetPackStatus.COMPLETED: {
                            displayProgress = assetPackState.transferProgressPercentage() / 100.0f;
                            dialogTitle = r.getString(R.string.RemoteResources_UICurrentlyInstalling);
                            progressSubtitle = r.getString(R.string.RemoteResources_Installing);
                            break;
                        }

                        default: {
                            dialogTitle = r.getString(R.string.RemoteResources_UICurrentlyDownloading);
                            progressSubtitle = r.getString(R.string.RemoteResources_Processing);
                            break;
                        }
                    }
                }

                // When no bundle, or more than one, is loading, the title lists every requested
                // name joined by commas, finished ones included; for packs a, b and c it reads "a,
                // b, c". With exactly one loading bundle, the title uses this update's pack name.
                if (!requestedPacks.isEmpty() && loadingPacks.size() != 1) {
                    String separatedDownloadingResources = "";
                    for (int idx = 0; idx < requestedPacks.size() - 1; idx++)
                        separatedDownloadingResources += requestedPacks.get(idx) + ", ";
                    separatedDownloadingResources += requestedPacks.get(requestedPacks.size() - 1);
                    dialogTitle = dialogTitle.replace("#{resource_name}", separatedDownloadingResources);
                } else {
                    dialogTitle = dialogTitle.replace("#{resource_name}", assetPackState.name());
                }
                progressDialog.updateProgress(dialogTitle, progressSubtitle, displayProgress, 0);
            }
        }

        // Native code receives this pack's own figures rather than the combined ones, with the
        // percentage scaled to the range 0 to 1.
        nativeLoadAssetProgress(assetPackState.name(), assetPackState.status(), assetPackState.bytesDownloaded(), assetPackState.totalBytesToDownload(), assetPackState.transferProgressPercentage() / 100.0, assetPackState.errorCode());

        name = assetPackState.name();
        status = assetPackState.status();

        switch (status) {
            case AssetPackStatus.COMPLETED: {
                // Queues the native load of the pack that has just finished installing; that load
                // ends in onPackCompleted.
                tryLoadInstalledPack(name);
                break;
            }

            case AssetPackStatus.WAITING_FOR_WIFI:
                if (!cellularPromptShown) {
                    // Shown at most once until loadBundle clears cellularPromptShown.
                    AssetPackManagerFactory.getInstance(activity).showCellularDataConfirmation(activity).addOnSuccessListener(new CellularConfirmListener());
                    cellularPromptShown = true;
                }
                break;

            case AssetPackStatus.UNKNOWN:
            case AssetPackStatus.CANCELED:
            case AssetPackStatus.FAILED: {
                // Failed, cancelled and unknown states offer a retry, but only for core packs that
                // are still loading.
                showDownloadFailedDialog(name);
                break;
            }
        }
    }
}
