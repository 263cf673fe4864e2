/*
 * Function used with Stream.flatMap and similar calls. Modes 0 and 1 turn a list into its stream,
 * and any other mode returns a snapshot of a StatsAccumulator.
 */
package com.belrebex.framework;

import com.google.common.math.StatsAccumulator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class StreamFunction implements Function {
  public final int mode;

  public StreamFunction(int mode) {
    this.mode = mode;
  }

  @Override // java.util.function.Function
  public final Object apply(Object obj) {
    switch (this.mode) {
      case 0:
        return ((List) obj).stream();
      case 1:
        return ((ArrayList) obj).stream();
      default:
        return ((StatsAccumulator) obj).snapshot();
    }
  }
}
