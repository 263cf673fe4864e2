package app.trace;

import java.util.Arrays;

public final class SpanContext {
    public static final SpanContext INVALID;

    static {
        // Reading EMPTY_TRACESTATE runs TraceOptions' static size check before INVALID is created.
        new TraceOptions(TraceOptions.EMPTY_TRACESTATE);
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
        // Any two SpanContext instances are equal, since only shared constants are compared.
        // hashCode agrees with this.
        return TraceId.INVALID_TRACE_ID.equals(TraceId.INVALID_TRACE_ID) && SpanId.INVALID_SPAN_ID.equals(SpanId.INVALID_SPAN_ID) && TraceOptions2.DEFAULT.equals(TraceOptions2.DEFAULT);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{TraceId.INVALID_TRACE_ID, SpanId.INVALID_SPAN_ID, TraceOptions2.DEFAULT});
    }

    @Override
    public final String toString() {
        return "SpanContext{traceId=" + TraceId.INVALID_TRACE_ID + ", spanId=" + SpanId.INVALID_SPAN_ID + ", traceOptions=" + TraceOptions2.DEFAULT + "}";
    }
}
