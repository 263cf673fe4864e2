/*
 * Writes an X-Cloud-Trace-Context header into an HTTP headers carrier through the given setter, in
 * the form trace/span;o=0. The trace part is a 32-character string filled by two
 * HexEncoder.writeHex calls at offsets 0 and 16. The span part is a 64-bit value assembled from
 * eight bytes and printed as an unsigned decimal.
 */
package app.trace;

import com.google.api.client.http.HttpHeaders;
import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import tracing.HexEncoder;
import tracing.SpanContext;
import tracing.TraceOptions;

import propagation.TextMapPropagator;
import propagation.TextMapSetter;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class CloudTracePropagator extends TextMapPropagator {
    public static final List HEADERS = Collections.singletonList("X-Cloud-Trace-Context");

    static {
        new TraceOptions(TraceOptions.DEFAULT);
    }

    @Override
    public final void inject(SpanContext spanContext, HttpHeaders httpHeaders, TextMapSetter textMapSetter) {
        // The arguments are checked first, so a null throws NullPointerException with the
        // argument's name as its message before anything is written.
        Preconditions.checkNotNull(spanContext, "spanContext");
        Preconditions.checkNotNull(textMapSetter, "setter");
        Preconditions.checkNotNull(httpHeaders, "carrier");
        spanContext.getClass();
        char[] traceChars = new char[32];
        HexEncoder.writeHex(traceChars, 0);
        HexEncoder.writeHex(traceChars, 16);
        String str = new String(traceChars);
        ByteBuffer buffer = ByteBuffer.allocate(8);
        byte[] spanBytes = new byte[8];
        // Bytes 4 to 7 come from lower and bytes 0 to 3 from upper, and both are zero here. So
        // buffer.getLong(0) is 0, UnsignedLongs.toString gives "0", and the value ends in /0;o=0.
        byte lower = (byte) (0 >> 0);
        spanBytes[4] = lower;
        spanBytes[5] = lower;
        spanBytes[6] = lower;
        spanBytes[7] = lower;
        int upper = 0;
        spanBytes[0] = (byte) (upper >> 24);
        spanBytes[1] = (byte) (upper >> 16);
        spanBytes[2] = (byte) (upper >> 8);
        spanBytes[3] = (byte) (upper >> 0);
        buffer.put(spanBytes);
        textMapSetter.put(httpHeaders, "X-Cloud-Trace-Context", str + "/" + UnsignedLongs.toString(buffer.getLong(0)) + ";o=0");
    }
}
