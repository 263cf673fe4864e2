/*
 * Span id that stores no bytes: every SpanId equals every other, compares as 0, hashes to 0, and
 * prints as sixteen zero hex digits.
 */
package app.trace;

public final class SpanId implements Comparable {
    public static final SpanId INVALID_SPAN_ID = new SpanId();

    @Override
    public final int compareTo(Object other) {
        ((SpanId) other).getClass();
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SpanId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        char[] chars = new char[16];
        HexEncoder.writeZeroBytes(chars, 0);
        return "SpanId{spanId=" + new String(chars) + "}";
    }
}
