// Stand-in for Play Core asset delivery (not served by the registry): serves asset packs from local
// folders. A pack is the folder <root>/<pack>/ (holding <pack>.pack.sig and <pack>.pack, or
// <pack>.manifest). Installed packs lie under the app's files/assetpacks; fetch copies a pack there
// from the store folder named by the system property "assetpacks.source", reporting DOWNLOADING
// with progress, then COMPLETED (or FAILED, error -2, when the store has no such pack, or CANCELED).
// States go to the listeners on the main looper; tasks complete with the play-services-tasks types.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class LocalAssetPackManager implements AssetPackManager {
    static final int PACK_UNAVAILABLE = -2;

    final Context context;
    private final File root;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Map<String, AssetPackState> states = new ConcurrentHashMap<>();
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "assetpack-download");
        thread.setDaemon(true);
        return thread;
    });

    LocalAssetPackManager(Context context) {
        this.context = context;
        this.root = new File(context.getFilesDir(), "assetpacks");
    }

    private static File source() {
        String path = System.getProperty("assetpacks.source");
        return path == null ? null : new File(path);
    }

    @Override
    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File pack = new File(root, packName);
        return pack.isDirectory() ? new AssetPackLocation(pack.getAbsolutePath()) : null;
    }

    @Override
    public AssetLocation getAssetLocation(String packName, String assetPath) {
        File asset = new File(new File(root, packName), assetPath);
        // Offset is always 0 on a loose file here; Play Core can point into an APK at an offset.
        return asset.isFile() ? new AssetLocation(asset.getAbsolutePath(), 0, asset.length()) : null;
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> requested = new HashMap<>();
        for (String name : packNames) {
            cancelled.remove(name);
            File installed = new File(root, name);
            File served = source() == null ? null : new File(source(), name);
            AssetPackState state;
            if (installed.isDirectory()) {
                long size = sizeOf(installed);
                state = new AssetPackState(name, AssetPackStatus.COMPLETED, 0, size, size);
            } else if (served != null && served.isDirectory()) {
                state = new AssetPackState(name, AssetPackStatus.PENDING, 0, 0, sizeOf(served));
            } else {
                state = new AssetPackState(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0, 0);
            }
            requested.put(name, state);
            report(state);
            // Packs copy one after another on one daemon thread in this process; Play Core
            // downloads through the Play Store.
            if (state.status() == AssetPackStatus.PENDING) downloader.execute(() -> download(name, served, state.totalBytesToDownload()));
        }
        return Tasks.forResult(new AssetPackStates(requested));
    }

    /** Copies the pack into a temporary folder chunk by chunk, then moves it into place. */
    private void download(String name, File served, long total) {
        File partial = new File(root, name + ".partial");
        long[] done = {0};
        try {
            copy(name, served, partial, total, done);
            if (cancelled.contains(name)) {
                deleteAll(partial);
                report(new AssetPackState(name, AssetPackStatus.CANCELED, 0, done[0], total));
                return;
            }
            report(new AssetPackState(name, AssetPackStatus.TRANSFERRING, 0, total, total));
            if (!partial.renameTo(new File(root, name))) throw new IOException("cannot install " + name);
            report(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, total, total));
        } catch (IOException e) {
            deleteAll(partial);
            report(new AssetPackState(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, done[0], total));
        }
    }

    private void copy(String name, File from, File to, long total, long[] done) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) throw new IOException("cannot create " + to);
            File[] children = from.listFiles();
            if (children == null) throw new IOException("cannot list " + from);
            for (File child : children) {
                if (cancelled.contains(name)) return;
                copy(name, child, new File(to, child.getName()), total, done);
            }
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int read;
            while (!cancelled.contains(name) && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done[0] += read;
                report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, done[0], total));
            }
        }
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> result = new HashMap<>();
        for (String name : packNames) {
            AssetPackState state = states.get(name);
            if (state != null && state.status() != AssetPackStatus.COMPLETED && state.status() != AssetPackStatus.FAILED) {
                cancelled.add(name);
            }
            result.put(name, state != null ? state : new AssetPackState(name, AssetPackStatus.UNKNOWN, 0, 0, 0));
        }
        return new AssetPackStates(result);
    }

    /** Fails, as an unreachable store does, when the store folder is not there. */
    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        File store = source();
        if (store == null || !store.isDirectory()) {
            return Tasks.forException(new RuntimeExecutionException(new IOException("asset pack store not reachable: " + store)));
        }
        Map<String, AssetPackState> result = new HashMap<>();
        for (String name : packNames) {
            AssetPackState state = states.get(name);
            if (state == null) {
                File installed = new File(root, name);
                long size = sizeOf(installed.isDirectory() ? installed : new File(store, name));
                state = new AssetPackState(name, installed.isDirectory() ? AssetPackStatus.COMPLETED : AssetPackStatus.NOT_INSTALLED, 0, installed.isDirectory() ? size : 0, size);
            }
            result.put(name, state);
        }
        return Tasks.forResult(new AssetPackStates(result));
    }

    /** Nothing here waits for Wi-Fi, so there is nothing to confirm. */
    @Override
    public Task<Integer> showConfirmationDialog(Activity activity) {
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private void report(AssetPackState state) {
        states.put(state.name(), state);
        List<AssetPackStateUpdateListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : targets) listener.onStateUpdate(state);
        });
    }

    private static long sizeOf(File file) {
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }
}
