/*
 * Share helpers: getUriForFile builds a content Uri under the authority packageName +
 * ".FileProvider" and returns null if FileProvider throws, for example for a file outside the
 * configured paths; getCacheSubdir returns a cache subdirectory for a type code and creates it
 * when it is missing.
 */
package com.belrebex.framework;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class AppFileProvider extends FileProvider {
    public static Uri getUriForFile(HostActivity activity, File file) {
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getCacheSubdir(HostActivity activity, int dirType) {
        File dir = null;
        // 0 is email_attachments, 1 is shared_contents, 2 is internal_sync; any other code returns
        // null.
        if (dirType != 0) {
            if (dirType != 1) {
                if (dirType == 2) {
                    dir = new File(activity.getCacheDir(), "internal_sync");
                }
            } else {
                dir = new File(activity.getCacheDir(), "shared_contents");
            }
        } else {
            dir = new File(activity.getCacheDir(), "email_attachments");
        }

        if (dir == null) return null;

        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
