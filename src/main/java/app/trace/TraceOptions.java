/*
 * One byte of trace flags compared by value; DEFAULT has no bits set.
 */
package app.trace;

import java.util.Arrays;

public final class TraceOptions {
    public static final TraceOptions DEFAULT = new TraceOptions((byte) 0);
    public final byte bits;

    public TraceOptions(byte bits) {
        this.bits = bits;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TraceOptions) {
            return this.bits == ((TraceOptions) o).bits;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Equals 31 + bits for a one-element array, so DEFAULT hashes to 31.
        return Arrays.hashCode(new byte[]{this.bits});
    }

    @Override
    public final String toString() {
        // Shows only the lowest bit, as sampled: bits 3 prints true and bits 2 prints false.
        return "TraceOptions{sampled=" + ((this.bits & 1) != 0) + "}";
    }
}
