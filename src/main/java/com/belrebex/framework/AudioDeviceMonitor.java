/*
 * Keeps tracked lists of audio output (sink) and input (source) devices in step with the
 * device-added and device-removed callbacks, and manages game audio focus. Each callback compares
 * the incoming devices with the tracked lists under the static deviceLock and updates the set of
 * Bluetooth and BLE addresses. If anything changed, it calls scheduleRefresh, which debounces a
 * DeviceRefreshTask on a single-thread scheduler. hasSourceDevice and getSinkState answer from the
 * tracked lists. Focus results reach native code through nativeAudiofocusChanges, and only when
 * activity is set.
 */
package com.belrebex.framework;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.belrebex.nativeframework.FeralAudioDeviceDetectorInterface;
import com.belrebex.nativeframework.FeralGameActivityInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jobs.DeviceRefreshTask;
import executor.BackgroundExecutor;

public final class AudioDeviceMonitor extends FeralAudioDeviceDetectorInterface implements AudioManager.OnAudioFocusChangeListener {

  /**
   * Static, so every instance shares this one lock.
   */
  public static final Object deviceLock = new Object();
  public final HostActivity activity;
  public final HostActivity context;
  public boolean hasAudioFocus;
  public ArrayList<AudioDeviceInfo> sinkDevices;
  public ArrayList<AudioDeviceInfo> sourceDevices;
  /**
   * Addresses of tracked A2DP, SCO, BLE headset and BLE speaker devices; rebuilt on removal so
   * that shared addresses survive.
   */
  public final HashSet<String> activeDeviceAddresses;
  public final BackgroundExecutor scheduler;
  public ScheduledFuture pollTask;
  public boolean initialReported;

  public AudioDeviceMonitor(HostActivity context, HostActivity activity) {
    super(0);
    this.context = context;
    this.activity = activity;
    hasAudioFocus = false;
    sinkDevices = new ArrayList<>();
    sourceDevices = new ArrayList<>();
    activeDeviceAddresses = new HashSet<>();
    scheduler = new BackgroundExecutor(Executors.newSingleThreadScheduledExecutor());
    pollTask = null;
  }

  /**
   * Debounces refreshes. An unfinished earlier task is cancelled before a new one is scheduled, so
   * a burst of device changes leaves only the latest DeviceRefreshTask pending. Without an
   * activity, nothing is scheduled.
   */
  public final void scheduleRefresh() {
    if (activity == null) {
      return;
    }
    if (pollTask != null && !pollTask.isDone() && !pollTask.isCancelled()) {
      pollTask.cancel(true);
    }
    Runnable task = new DeviceRefreshTask(this, 12);
    pollTask = scheduler.schedule(task, 2500L, 0L, TimeUnit.MILLISECONDS);
  }

  /**
   * True if any tracked input is a BLE, USB, SCO or wired headset.
   */
  public final boolean hasSourceDevice() {
    synchronized (deviceLock) {
      for (AudioDeviceInfo info : sourceDevices) {
        if (info.isSource() && (info.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Returns {found, active} for the first tracked sink of a listed output type only. Example: a
   * wired headset listed first gives {true, false} unless a Bluetooth or BLE device shares its
   * address, because only those types add addresses.
   */
  public final boolean[] getSinkState() {
    synchronized (deviceLock) {
      for (AudioDeviceInfo info : sinkDevices) {
        if (info.isSink() && (info.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || info.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || info.getType() == AudioDeviceInfo.TYPE_DOCK || info.getType() == AudioDeviceInfo.TYPE_USB_DEVICE || info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
          String address = info.getAddress();
          return new boolean[]{true, activeDeviceAddresses.contains(address)};
        }
      }
    }
    return new boolean[]{false, false};
  }

  @Override // com.belrebex.nativeframework.FeralAudioDeviceDetectorInterface
  public final void onAudioDevicesAdded(AudioDeviceInfo[] audioDevices) {
    // The superclass handler runs first, before the tracked lists change.
    super.onAudioDevicesAdded(audioDevices);
    ArrayList<AudioDeviceInfo> added = new ArrayList<>();
    ArrayList<AudioDeviceInfo> addedSources = new ArrayList<>();
    synchronized (deviceLock) {
      for (AudioDeviceInfo info : audioDevices) {
        // Remote submix devices are never tracked.
        if (info.getType() != AudioDeviceInfo.TYPE_REMOTE_SUBMIX) {
          Objects.toString(info.getProductName());
          info.getId();
          info.getType();
          info.isSink();

          // A device that is both sink and source is added to both lists.
          if (info.isSink() && !sinkDevices.contains(info)) {
            added.add(info);
          }
          if (info.isSource() && !sourceDevices.contains(info)) {
            addedSources.add(info);
          }
        }
      }

      // StreamFunction(0) turns each list into a stream so both are walked as one. A device in
      // both lists is visited twice, which has no effect because the set ignores duplicates.
      for (AudioDeviceInfo info : (List<AudioDeviceInfo>) Stream.of(added, addedSources).flatMap(new StreamFunction(0)).collect(Collectors.toList())) {
        if (info.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || info.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
          String address = info.getAddress();
          activeDeviceAddresses.add(address);
        }
      }

      sinkDevices.addAll(added);
      sourceDevices.addAll(addedSources);
    }
    // A refresh is scheduled only if at least one new device was tracked.
    if (!added.isEmpty() || !addedSources.isEmpty()) {
      scheduleRefresh();
    }
  }

  @Override // com.belrebex.nativeframework.FeralAudioDeviceDetectorInterface
  public final void onAudioDevicesRemoved(AudioDeviceInfo[] audioDevices) {
    super.onAudioDevicesRemoved(audioDevices);
    ArrayList<AudioDeviceInfo> removed = new ArrayList<>();
    ArrayList<AudioDeviceInfo> removedSources = new ArrayList<>();
    synchronized (deviceLock) {
      for (AudioDeviceInfo info : audioDevices) {
        if (info.getType() != AudioDeviceInfo.TYPE_REMOTE_SUBMIX) {
          Objects.toString(info.getProductName());
          info.getId();
          info.getType();
          info.isSink();

          if (info.isSink() && sinkDevices.contains(info)) {
            removed.add(info);
          }
          if (info.isSource() && sourceDevices.contains(info)) {
            removedSources.add(info);
          }
        }
      }

      for (AudioDeviceInfo info : (List<AudioDeviceInfo>) Stream.of(removed, removedSources).flatMap(new StreamFunction(0)).collect(Collectors.toList())) {
        if (info.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || info.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
          String address = info.getAddress();
          activeDeviceAddresses.remove(address);
        }
      }

      // These removals run before the rescan below; otherwise removed devices would add their own
      // addresses back.
      sinkDevices.removeAll(removed);
      sourceDevices.removeAll(removedSources);
      // A shared address (e.g. the voice and media profiles of one headset) stays active while a
      // tracked device still uses it.
      for (AudioDeviceInfo info : (List<AudioDeviceInfo>) Stream.of(sinkDevices, sourceDevices).flatMap(new StreamFunction(0)).collect(Collectors.toList())) {
        if (info.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || info.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
          activeDeviceAddresses.add(info.getAddress());
        }
      }
    }
    if (!removed.isEmpty() || !removedSources.isEmpty()) {
      scheduleRefresh();
    }
  }

  @Override // android.media.AudioManager.OnAudioFocusChangeListener
  public final void onAudioFocusChange(int focusChange) {
    // AUDIOFOCUS_NONE is ignored. Any value other than AUDIOFOCUS_GAIN counts as a loss of focus.
    if (focusChange != AudioManager.AUDIOFOCUS_NONE) {
      hasAudioFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
      if (activity != null) {
        FeralGameActivityInterface.nativeAudiofocusChanges(hasAudioFocus);
      }
    }
  }

  @Override // com.belrebex.nativeframework.FeralAudioDeviceDetectorInterface
  public final void requestAudioFocus() {
    boolean needsNotify = hasAudioFocus;

    if (!needsNotify) {
      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      // A missing service or active music skips the request and falls through to the false
      // notification.
      if (audioManager != null && !audioManager.isMusicActive()) {
        AudioAttributes.Builder audioAttribs = new AudioAttributes.Builder();
        audioAttribs.setUsage(AudioAttributes.USAGE_GAME);
        audioAttribs.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        audioAttribs.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);

        AudioAttributes audioAttributes = audioAttribs.build();

        // Delayed gain is accepted. A DELAYED result counts as not granted now, and a later
        // AUDIOFOCUS_GAIN arrives through onAudioFocusChange.
        AudioFocusRequest focusRequest = new AudioFocusRequest
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setAcceptsDelayedFocusGain(true)
            .setOnAudioFocusChangeListener(this)
            .build();

        boolean granted = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        hasAudioFocus = granted;
        if (activity != null) {
          FeralGameActivityInterface.nativeAudiofocusChanges(granted);
        }
        needsNotify = true;
      }
    }

    if (!needsNotify && activity != null) {
      FeralGameActivityInterface.nativeAudiofocusChanges(false);
    }
  }
}
