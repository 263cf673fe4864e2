/*
 * Trace id that stores no bytes: every TraceId equals every other, compares as 0, shares one hash
 * and prints as thirty-two zero hex digits.
 */
package app.trace;

import app.util.StringUtils;

public final class TraceId implements Comparable {
    public static final TraceId INVALID_TRACE_ID = new TraceId();

    @Override
    public final int compareTo(Object other) {
        ((TraceId) other).getClass();
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TraceId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int bits = 0;
        // With bits 0 this gives (31 + 0) * 31 + 0 = 961 for every instance.
        return (31 + bits) * 31 + bits;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TraceId{traceId=");
        char[] chars = new char[32];
        HexEncoder.writeZeroBytes(chars, 0);
        // Fills chars 16 to 31, the second half of the 32-char buffer.
        HexEncoder.writeZeroBytes(chars, 16);
        return StringUtils.concat(sb, new String(chars), "}");
    }
}
