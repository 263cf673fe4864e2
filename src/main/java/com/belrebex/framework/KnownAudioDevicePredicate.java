/*
 * Predicate that is true when a device is in the monitor's sink or source list. The monitor's
 * current lists are read on each test, rather than lists captured at construction.
 */
package com.belrebex.framework;

import android.media.AudioDeviceInfo;

import java.util.function.Predicate;

public final class KnownAudioDevicePredicate implements Predicate {
  public final AudioDeviceMonitor monitor;

  public KnownAudioDevicePredicate(AudioDeviceMonitor audioDeviceMonitor) {
    this.monitor = audioDeviceMonitor;
  }

  @Override // java.util.function.Predicate
  public final boolean test(Object obj) {
    AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) obj;
    return this.monitor.sinkDevices.contains(audioDeviceInfo) || this.monitor.sourceDevices.contains(audioDeviceInfo);
  }
}
