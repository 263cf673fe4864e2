/*
 * Predicate that is true when the given AudioDeviceInfo is in either of two lists captured at
 * construction. The argument is cast, so input that is not a device throws ClassCastException.
 */
package com.belrebex.framework;

import android.media.AudioDeviceInfo;

import java.util.ArrayList;
import java.util.function.Predicate;

public final class AudioDeviceListPredicate implements Predicate {
  public final ArrayList first;
  public final ArrayList second;

  public AudioDeviceListPredicate(ArrayList arrayList, ArrayList arrayList2) {
    this.first = arrayList;
    this.second = arrayList2;
  }

  @Override // java.util.function.Predicate
  public final boolean test(Object obj) {
    AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) obj;
    return this.first.contains(audioDeviceInfo) || this.second.contains(audioDeviceInfo);
  }
}
