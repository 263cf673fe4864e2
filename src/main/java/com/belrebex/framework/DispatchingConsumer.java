/*
 * BiConsumer whose action is fixed by the type given at construction. Type 0 cancels the second
 * argument as a VibratorController, 1 puts the second into a BloomFilter, 2 merges one
 * StatsAccumulator into another, and any other type adds the second as a double.
 */
package com.belrebex.framework;

import com.google.common.hash.BloomFilter;
import com.google.common.math.StatsAccumulator;

import java.util.function.BiConsumer;

public final class DispatchingConsumer implements BiConsumer {
    public final int type;

    public DispatchingConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object first, Object second) {
        // Arguments are cast without checks, so a type mismatch throws ClassCastException; in case
        // 0 the first argument is ignored.
        switch (this.type) {
            case 0:
                ((VibratorController) second).cancel();
                return;
            case 1:
                ((BloomFilter) first).put(second);
                return;
            case 2:
                ((StatsAccumulator) first).addAll((StatsAccumulator) second);
                return;
            default:
                ((StatsAccumulator) first).add(((Number) second).doubleValue());
                return;
        }
    }
}
