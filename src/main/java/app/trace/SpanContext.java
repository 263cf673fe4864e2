/*
 * Span context whose equality, hash and text come only from the invalid trace id, the invalid span
 * id and the default trace options constants. As a result every SpanContext equals every other,
 * all share one hash, and all print the same text. INVALID is created once in the static block.
 */
package app.trace;

import java.util.Arrays;

public final class SpanContext {
    public static final SpanContext INVALID;

    static {
        // Reading EMPTY_TRACESTATE runs TracestateBuilder's static size check before INVALID is created.
        new TracestateBuilder(TracestateBuilder.EMPTY_TRACESTATE);
        INVALID = new SpanContext();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SpanContext)) {
            return false;
        }
        // Each constant is compared with itself, so this is true for any SpanContext argument.
        return TraceId.INVALID_TRACE_ID.equals(TraceId.INVALID_TRACE_ID) && SpanId.INVALID_SPAN_ID.equals(SpanId.INVALID_SPAN_ID) && TraceOptions.DEFAULT.equals(TraceOptions.DEFAULT);
    }

    @Override
    public final int hashCode() {
        // Hashes the three constants in a fixed order, giving one value for all instances.
        return Arrays.hashCode(new Object[]{TraceId.INVALID_TRACE_ID, SpanId.INVALID_SPAN_ID, TraceOptions.DEFAULT});
    }

    @Override
    public final String toString() {
        return "SpanContext{traceId=" + TraceId.INVALID_TRACE_ID + ", spanId=" + SpanId.INVALID_SPAN_ID + ", traceOptions=" + TraceOptions.DEFAULT + "}";
    }
}
