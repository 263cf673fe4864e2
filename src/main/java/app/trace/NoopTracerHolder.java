/*
 * Holds one shared SpanHolder, created at class load, as NOOP_TRACER.
 */
package app.trace;

public abstract class NoopTracerHolder {
    public static final SpanHolder NOOP_TRACER = new SpanHolder();
}
