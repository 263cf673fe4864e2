package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.drive.CloudEntry;
import app.drive.Request;
import app.drive.CloudFile;
import app.drive.ResultCode;
import app.drive.DriveFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

// Performs the required tasks when the
// query for files in the app folder returns
public final class CloudFileListListener implements OnCompleteListener<List<Request>> {
  public final CloudDriveSync owner;
  public final HashSet<String> seenFiles;
  public final SaveFolder config;
  public final boolean pending;

  /**
   * seen is shared across calls and grows with every file described here. With init true, remote
   * files are sorted into uploads or fileTasks instead of being downloaded, unless the owner is
   * active.
   */
  public CloudFileListListener(final CloudDriveSync parent, final SaveFolder expFile, final HashSet<String> seen, boolean init) {
    owner = parent;
    config = expFile;
    seenFiles = seen;
    pending = init;
  }

  @Override
  public final void onComplete(Task<List<Request>> task)
  {
    ResultCode state = (ResultCode) config.remoteFolder.status.get();

    // A failed task or a non-Success status only sets hasErrors. The Missing status also empties
    // the remote folder's child maps.
    if (task.isSuccessful() && state == ResultCode.Success) {
      List<Request> entryList = task.getResult();

      if (entryList == null) {
        return;
      }

      ArrayList<String> remoteFileNames = new ArrayList<>();

      int count = entryList.size();
      CloudFile result;
      String fileName;
      File localFile;

      if (count != 0) {
        // A count of zero is never reported, so the native side keeps its previous count for an
        // empty listing.
        owner.nativeSetCloudFileCount(count);
      }

      boolean hasFolders = false;
      boolean queueFiles = !pending || owner.active;

      for (Request entry : entryList) {
        // Entries whose isFile flag is false are folders (CloudEntry) and are handled in the
        // folder pass below. Files are the entries with isFile set.
        if (!entry.isFile) {
          hasFolders = true;
          continue;
        } else if (entry.label.equals("feral.lock")) {
          continue;
        }

        result = (CloudFile) entry;
        // With config.required, names are compared by their described path, and a path already in
        // seenFiles is skipped. This stops one remote file from being processed twice across
        // listings.
        fileName = config.required ? result.describe() : result.label;

        if (config.required && seenFiles.contains(result.describe())) {
          continue;
        }

        remoteFileNames.add(fileName);
        seenFiles.add(result.describe());

        DownloadRequest request = new DownloadRequest();
        request.fileName = result.label;
        request.file = config;
        request.url = result.label;
        request.remoteFile = result;

        localFile = owner.getLocalFile(request, null);

        boolean needsUpdate;

        long localModified = localFile.lastModified();
        // A missing lastSync counts as time 0. When active this always forces a download, and when
        // not active a local file newer than 0 is left alone.
        long driveModified = (result.lastSync == null) ? 0 : Long.parseLong(result.lastSync);

        if (queueFiles) {
          // When active, any difference in modification time triggers a download. Otherwise only a
          // newer remote copy does.
          needsUpdate = !localFile.exists() || (owner.active
              ? (driveModified == 0 || driveModified != localModified)
              : driveModified > localModified
          );

          if (needsUpdate) {
            owner.downloads.add(request);
          }
        } else if (localFile.exists() && localModified > driveModified) {
          owner.uploads.add(request);
        } else if (!localFile.exists()) {
          owner.fileTasks.add(request);
        }
      }

      // We may need to create some folders
      if (hasFolders && !queueFiles)
      {
        List<Request> folderTasks = owner.folderTasks;

        synchronized (folderTasks) {
          // The list is walked backwards under the folderTasks lock, and contains() prevents
          // duplicate folder entries.
          for (ListIterator<Request> iter = entryList.listIterator(entryList.size()); iter.hasPrevious();) {
            Request entry = iter.previous();

            if (entry.isFile) {
              continue;
            }

            CloudEntry doc = (CloudEntry)entry;
            fileName = doc.remotePath;

            if (!owner.useDocumentsRoot) {
              fileName = owner.rootFolderName + "/" + fileName;
            }

            File localRoot = owner.activity.getExternalFilesDir(null);

            // Finally query the folder to determine if it is already present.
            File historyDir = new File(localRoot, fileName);

            if (!historyDir.exists()) {
              List<Request> taskEntry = owner.folderTasks;

              if (!taskEntry.contains(doc)) {
                taskEntry.add(doc);
              }
            }
          }
        }
      }

      // We will also need to know about any files present in the
      // local file system that are not present in the remote query
      // results; they are queued when pending and deleted otherwise.
      if (owner.active || pending) {
        if (config.file != null && config.file.isDirectory()) {
          File[] localFiles = config.file.listFiles();

          if (localFiles != null) {
            int len = localFiles.length;

            for (int i = 0; i < len; i++) {
              File checkFile = localFiles[i];

              if (checkFile.getName().equals("feral.lock")) {
                continue;
              }

              boolean required = remoteFileNames.contains(checkFile.getName());

              if (config.required) {
                fileName = checkFile.getName();

                if (!config.url.isEmpty()) {
                  fileName = config.url + "/" + fileName;
                }

                required = seenFiles.contains(fileName);
              }

              if (!checkFile.exists() || checkFile.isDirectory() || required) {
                continue;
              }

              if (checkFile.getName().contains(".tmp")) {
                continue;
              }

              if (pending) {
                String name = checkFile.getName();
                DownloadRequest localRequest = new DownloadRequest();

                localRequest.fileName = name;
                localRequest.file = config;
                localRequest.url = name;
                localRequest.remoteFile = null;

                owner.uploads.add(localRequest);
                checkFile.getName();
              } else {
                checkFile.getName();

                // The delete result is ignored, so a file that cannot be deleted is tried again on
                // the next listing.
                if (!checkFile.delete()) {
                  checkFile.getName();
                }
              }
            }
          }
        }
      }
    } else {
      owner.hasErrors.set(true);

      if (state == ResultCode.Missing) {
        DriveFolder folder = (DriveFolder) config.remoteFolder;

        folder.childrenByKey.clear();
        folder.childrenByName.clear();
      }
    }
  }
}
