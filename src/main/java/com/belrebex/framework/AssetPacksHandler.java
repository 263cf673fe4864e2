/*
 * Tracks asset-pack bundles from request through download to load, and reports their progress to
 * native code. loadBundle first tries loadFromPacks, which queues an AssetPackLoadRunnable on
 * taskExecutor when the pack is already on the device. Otherwise loadBundle records the bundle as
 * pending and asks the asset pack manager to fetch it. Download updates arrive in onStateUpdate,
 * which folds them into per-bundle lists, refreshes any progress dialog, forwards the raw state to
 * native code and calls loadFromPacks again on completion. onBundleCompleted drops a bundle from
 * the pending set and dismisses the dialog once none remain. Here the lists and dialog fields are
 * used under lock, and nested calls that take it again are allowed because Java monitors are
 * reentrant.
 */
package com.belrebex.framework;

import android.content.res.Resources;
import android.os.Handler;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.nativeframework.FeralAssetPacksHandlerInterface;
import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import listeners.CancelListener;
import runnables.DelayedTask;
import executor.BackgroundExecutor;

public final class AssetPacksHandler extends FeralAssetPacksHandlerInterface implements AssetPackStateUpdateListener {
  /**
   * Sum of downloaded bytes across requested bundles, stored by onStateUpdate; for a pack that was
   * not requested it is that pack's own count.
   */
  public long bytesDownloaded = 0;
  public long lastBytes = 0;
  /**
   * Mean of the per-bundle transfer percentages, from 0 to 100, recomputed on each onStateUpdate.
   */
  public float progress = 0;
  public float pendingProgress = 0;

  public final HostActivity context;
  public final List<String> bundleNames;
  public final ArrayList<String> pendingBundles;
  public final ArrayList<String> loadedBundles;
  /**
   * bytesPerBundle, progressPerBundle, bundleMetaBytes, bundleStatuses and bundleTotalBytes run
   * parallel to this list: slot i of each belongs to requestedBundles.get(i), so all of them must
   * grow together, as addPendingBundle does.
   */
  public final ArrayList<String> requestedBundles;
  public final ArrayList<Long> bytesPerBundle;
  public final ArrayList<Integer> progressPerBundle;
  public final ArrayList<Long> bundleMetaBytes;
  public final ArrayList<Integer> bundleStatuses;
  public final ArrayList<Long> bundleTotalBytes;
  public final BackgroundExecutor taskExecutor;
  public CommonDialogFragment progressDialog;
  public CommonDialogFragment errorDialog;
  /**
   * Set once the Wi-Fi confirmation has been requested, so repeated WAITING_FOR_WIFI updates
   * prompt only once; loadBundle clears it for each new fetch.
   */
  public boolean confirmationShown;
  public final Object lock;
  /**
   * When nonzero, this replaces the summed bundleTotalBytes as the total shown in the dialog.
   */
  public long totalBytesOverride;
  public final Handler mainHandler;
  public final DelayedTask timeoutTask;

  public AssetPacksHandler(HostActivity context, List<String> bundleNames) {
    super(0);
    this.context = context;
    this.bundleNames = bundleNames;
    pendingBundles = new ArrayList<>();
    loadedBundles = new ArrayList<>();
    requestedBundles = new ArrayList<>();
    bytesPerBundle = new ArrayList<>();
    progressPerBundle = new ArrayList<>();
    bundleMetaBytes = new ArrayList<>();
    bundleStatuses = new ArrayList<>();
    bundleTotalBytes = new ArrayList<>();
    taskExecutor = new BackgroundExecutor((ExecutorService) null);
    confirmationShown = false;
    lock = new Object();
    totalBytesOverride = 0;
    // Passes every bundle name to native code before the listener below is registered.
    FeralAssetPacksHandlerInterface.nativeAvailableAssets(bundleNames.toArray(new String[0]));

    // After this call the manager delivers pack state changes to onStateUpdate.
    AssetPackManagerFactory.getInstance(context).registerListener(this);
    mainHandler = new Handler(context.getMainLooper());
    timeoutTask = new DelayedTask(this, 6);
    // timeoutTask runs on the main looper 20000 ms (20 s) after construction.
    mainHandler.postDelayed(timeoutTask, 20000L);
  }

  /**
   * Core bundles are the four fixed names tested here. They cannot be cancelled, their failures
   * open the retry dialog, and while one is pending waitForProgress leaves out the help button.
   */
  public static boolean isCoreBundle(String bundleName) {
    return bundleName.equals("data_core") || bundleName.equals("data_support1") || bundleName.equals("data_support2") || bundleName.equals("data_support3");
  }

  public final boolean isBundleLoaded(String bundleName) {
    synchronized (lock) {
      return loadedBundles.contains(bundleName);
    }
  }

  /**
   * Returns true if the bundle was already loaded or a load task was queued. False means it is
   * neither loaded nor on the device. Locations are read under lock, but the task is queued after
   * the lock is released.
   */
  public final boolean loadFromPacks(String bundleName) {
    boolean alreadyLoaded;
    boolean hasPack;
    AssetLocation sig = null;
    AssetLocation pack = null;
    AssetLocation manifest = null;

    synchronized (lock) {
      alreadyLoaded = loadedBundles.contains(bundleName);
      hasPack = false;

      if (!alreadyLoaded) {
        AssetPackManager manager = AssetPackManagerFactory.getInstance(context);
        AssetPackLocation location = manager.getPackLocation(bundleName);

        // A null location means the pack is not on the device yet.
        if (location != null) {
          hasPack = true;
          sig = manager.getAssetLocation(bundleName, bundleName + ".pack.sig");
          pack = manager.getAssetLocation(bundleName, bundleName + ".pack");
          manifest = manager.getAssetLocation(bundleName, bundleName + ".manifest");
        }
      }
    }

    if (hasPack) {
      // Signature and pack give flag true with both files' path, offset and size. A manifest alone
      // gives flag false with the signature fields zeroed. With neither, a task with no locations
      // is still queued.
      if (sig != null && pack != null) {
        AssetPackLoadRunnable task = new AssetPackLoadRunnable(
            this, bundleName, true,
            sig.path(), pack.path(),
            sig.offset(), pack.offset(),
            sig.size(), pack.size());
        taskExecutor.execute(task);
      } else if (manifest != null) {
        AssetPackLoadRunnable task = new AssetPackLoadRunnable(
            this, bundleName, false,
            null, manifest.path(),
            0, manifest.offset(),
            0, manifest.size());
        taskExecutor.execute(task);
      } else {
        AssetPackLoadRunnable task = new AssetPackLoadRunnable(
            this, bundleName, false,
            null, null, 0, 0, 0, 0);
        taskExecutor.execute(task);
      }
      // True here means a load task was queued, not that loading has finished.
      return true;
    }

    // onBundleCompleted acts only on a pending name, so a bundle that was never fetched just
    // yields false, which tells loadBundle to fetch it.
    onBundleCompleted(bundleName);
    return alreadyLoaded;
  }

  @Override
  public final void cancelLoadBundle(String bundleName) {
    // Null, empty, core and non-pending names are ignored. Otherwise the download is cancelled and
    // the same location-less load task is queued, all under lock so the pending set cannot change
    // in between.
    synchronized (lock) {
      if (bundleName == null
          || bundleName.isEmpty()
          || isCoreBundle(bundleName)
          || !pendingBundles.contains(bundleName)) {
        return;
      }

      AssetPackManagerFactory.getInstance(context).cancel(Collections.singletonList(bundleName));
      AssetPackLoadRunnable task = new AssetPackLoadRunnable(
          this, bundleName, false, null, null, 0, 0, 0, 0);
      taskExecutor.execute(task);
    }
  }

  public final void onBundleCompleted(String bundleName) {
    synchronized (lock) {
      boolean wasEmpty = false;

      // A null name stands for nothing being pending and only dismisses any progress dialog;
      // waitForProgress relies on this.
      if (bundleName == null) {
        wasEmpty = true;
      } else if (pendingBundles.contains(bundleName)) {
        pendingBundles.remove(bundleName);
        // Sets the bundle's downloaded bytes to its last reported total so the summed bytes reach
        // the full total. Example: total 50 MB and last update 48 MB leave the slot at 50 MB.
        bytesPerBundle.set(requestedBundles.indexOf(bundleName), bundleTotalBytes.get(requestedBundles.indexOf(bundleName)));
        // The dialog is dismissed only when the last pending bundle finishes.
        wasEmpty = pendingBundles.isEmpty();

        FeralAssetPacksHandlerInterface.nativeProgressAssetCompleted(bundleName);
      }

      if (wasEmpty && progressDialog != null) {
        stopWaitingForProgress();
      }
    }
  }

  /**
   * The caller must hold lock. Appends one zeroed slot to each parallel list so their indexes stay
   * aligned with requestedBundles.
   */
  public final void addPendingBundle(String bundleName) {
    pendingBundles.add(bundleName);
    requestedBundles.add(bundleName);
    bytesPerBundle.add(Long.valueOf(0));
    progressPerBundle.add(Integer.valueOf(0));
    bundleMetaBytes.add(Long.valueOf(0));
    bundleStatuses.add(Integer.valueOf(0));
    bundleTotalBytes.add(Long.valueOf(0));
  }

  public final void showCoreDownloadDialog(String bundleName) {
    // Must be called with the lock held, as it reads pendingBundles and errorDialog.
    // Only one error dialog is shown at a time. It is never cleared here, so later failures are
    // ignored while it is set.
    if (errorDialog != null) {
      return;
    }

    if (!isCoreBundle(bundleName) || !pendingBundles.contains(bundleName)) {
      return;
    }

    Resources resources = context.getResources();

    // The progress dialog is dismissed before the retry dialog appears, so the two are not shown
    // together here.
    stopWaitingForProgress();

    TaskCallback fetch = new TaskCallback(0, this, bundleName);
    errorDialog = CommonDialogFragment.createTwoButton(context, fetch,
        resources.getString(R.string.resource_download_failed_total),
        resources.getString(R.string.resource_download_failed),
        resources.getString(R.string.dialog_retry),
        resources.getString(R.string.dialog_cancel));
  }

  @Override
  public final boolean loadBundle(String bundleName) {
    boolean alreadyLoaded = false;

    synchronized (lock) {
      if (bundleName != null && !bundleName.isEmpty() && !pendingBundles.contains(bundleName)) {
        if (loadFromPacks(bundleName)) {
          alreadyLoaded = true;
        } else {
          // Clearing this lets the Wi-Fi prompt appear again for this new fetch.
          confirmationShown = false;
          addPendingBundle(bundleName);
          // Progress for this fetch arrives through onStateUpdate. AssetPackStatusListener only
          // receives the task's completion.
          AssetPackManagerFactory.getInstance(context).fetch(Collections.singletonList(bundleName))
              .addOnCompleteListener(new AssetPackStatusListener(this, bundleName));
        }
      }
    }

    return alreadyLoaded;
  }

  @Override
  public final void onStateUpdate(AssetPackState state) {
    String bundleName = state.name();
    int status = state.status();

    synchronized (lock) {
      bundleName = state.name();
      status = state.status();
      long bytesDownloaded = state.bytesDownloaded();
      long totalBytes = state.totalBytesToDownload();
      int progressPercent = state.transferProgressPercentage();

      Resources resources = context.getResources();
      float dialogProgress = 0.0f;

      // Progress is the average of per-bundle percentages over requestedBundles. For example, 40
      // and 100 across two bundles gives 70. A pack not requested gives its own percentage. Fields
      // like this are only reset here.
      progress = 0;

      if (requestedBundles.contains(bundleName)) {
        int index = requestedBundles.indexOf(bundleName);
        bytesPerBundle.set(index, bytesDownloaded);
        progressPerBundle.set(index, progressPercent);
        bundleTotalBytes.set(index, totalBytes);
        // From here the locals are running sums. The aggregate byte count is then stored in the
        // field of the same name.
        bytesDownloaded = 0;
        totalBytes = 0;

        for (Long b : bytesPerBundle) {
          bytesDownloaded += b.longValue();
        }

        for (Integer p : progressPerBundle) {
          progress += p.intValue();
        }
        progress /= requestedBundles.size();

        // With an override of 0, the total is the sum of every bundle's last reported total.
        if (totalBytesOverride != 0) {
          totalBytes = totalBytesOverride;
        } else {
          for (Long t : bundleTotalBytes) {
            totalBytes += t.longValue();
          }
        }
      } else {
        progress = progressPercent;
      }

      this.bytesDownloaded = bytesDownloaded;

      if (progressDialog != null) {
        String primaryText;
        String statusText;

        // While any bundle is pending, the dialog shows aggregate bytes. Example: 30 MB of 120 MB
        // gives dialogProgress 0.25 and 25 for the percent placeholder.
        if (!pendingBundles.isEmpty()) {
          dialogProgress = ((float) bytesDownloaded) / ((float) totalBytes);
          primaryText = resources.getString(R.string.dialog_primary_text_size_definite);
          statusText = resources.getString(R.string.resource_download_progress_primary)
              .replace("#{percent_complete}", Integer.toString((int) (dialogProgress * 100)))
              .replace("#{bytes_complete}", FileSizeFormatter.formatSize(context, Long.valueOf(bytesDownloaded)))
              .replace("#{bytes_total}", FileSizeFormatter.formatSize(context, Long.valueOf(totalBytes)));
        } else {
          // With nothing pending, the text follows this update's own status.
          switch (status) {
            case AssetPackStatus.DOWNLOADING:
              dialogProgress = ((float) bytesDownloaded) / ((float) totalBytes);
              primaryText = resources.getString(R.string.dialog_primary_text_size_definite);
              statusText = resources.getString(R.string.resource_download_progress_primary)
                  .replace("#{percent_complete}", Integer.toString((int) (dialogProgress * 100)))
                  .replace("#{bytes_complete}", FileSizeFormatter.formatSize(context, Long.valueOf(bytesDownloaded)))
                  .replace("#{bytes_total}", FileSizeFormatter.formatSize(context, Long.valueOf(totalBytes)));
              break;
            case AssetPackStatus.COMPLETED:
            case AssetPackStatus.TRANSFERRING:
              // Here the manager's own percentage is used; for example, 60 becomes 0.6.
              dialogProgress = state.transferProgressPercentage() / 100.0f;
              primaryText = resources.getString(R.string.dialog_primary_text_size_downloading);
              statusText = resources.getString(R.string.resource_transferring);
              break;
            default:
              primaryText = resources.getString(R.string.dialog_primary_text_size_definite);
              statusText = resources.getString(R.string.resource_download_progress_primary_generic);
              break;
          }
        }

        // If the pending count is not exactly one, all requested names are listed. Example:
        // requested a and b gives "a, b". With one pending, this update's name is used.
        if (!requestedBundles.isEmpty() && pendingBundles.size() != 1) {
          StringBuilder names = new StringBuilder();
          for (int i = 0; i < requestedBundles.size() - 1; i++) {
            names.append(requestedBundles.get(i));
            names.append(", ");
          }
          names.append(requestedBundles.get(requestedBundles.size() - 1));
          primaryText = primaryText.replace("#{resource_name}", names.toString());
        } else {
          primaryText = primaryText.replace("#{resource_name}", bundleName);
        }

        progressDialog.updateProgress(primaryText, statusText, dialogProgress, 0);
      }
    }

    // Native code gets this update's own numbers, not the aggregates, with the percentage scaled
    // to a fraction; for example, 75 becomes 0.75.
    FeralAssetPacksHandlerInterface.nativeLoadAssetProgress(
        bundleName,
        status,
        state.bytesDownloaded(),
        state.totalBytesToDownload(),
        state.transferProgressPercentage() / 100.0,
        state.errorCode());

    switch (status) {
      case AssetPackStatus.DOWNLOADING:
      case AssetPackStatus.TRANSFERRING:
        break;
      case AssetPackStatus.COMPLETED:
        // Once the download is complete, loadFromPacks finds the pack and queues its load.
        loadFromPacks(bundleName);
        break;
      case AssetPackStatus.UNKNOWN:
      case AssetPackStatus.FAILED:
      case AssetPackStatus.CANCELED:
        // The lock is taken here because showCoreDownloadDialog must run while holding it.
        synchronized (lock) {
          showCoreDownloadDialog(bundleName);
        }
        break;
      case AssetPackStatus.WAITING_FOR_WIFI:
        if (!confirmationShown) {
          AssetPackManagerFactory.getInstance(context)
              .showConfirmationDialog(context)
              .addOnSuccessListener(new IntegerSuccessListener());
          confirmationShown = true;
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void stopWaitingForProgress() {
    synchronized (lock) {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    }
  }

  @Override
  public final void waitForProgress() {
    // A dialog is created only when something is pending and none is showing, so repeated calls
    // reuse it.
    synchronized (lock) {
      if (!pendingBundles.isEmpty()) {
        if (progressDialog == null) {
          boolean containsCore = false;
          for (String pendingBundle : pendingBundles) {
            if (isCoreBundle(pendingBundle)) {
              containsCore = true;
              break;
            }
          }

          String helpUrl = context.getResources().getString(R.string.help_url);
          Resources resources = context.getResources();
          // Button text is null, leaving out the help button, if any pending bundle is core.
          String buttonText = containsCore ? null : helpUrl;
          CancelListener cancelListener = new CancelListener(this, 3);
          progressDialog = CommonDialogFragment.createProgress(0, context, cancelListener, -1, null, resources.getString(R.string.dialog_title), null, buttonText, 1);
        }
      } else {
        // With nothing pending, this goes through onBundleCompleted(null), which dismisses a
        // leftover dialog.
        onBundleCompleted(null);
      }
    }
  }
}
