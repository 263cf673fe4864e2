package app.trace2;

public abstract class NoopTracerHolder {
    /**
     * One SpanHolder is made when the class loads and is shared by all readers.
     */
    public static final SpanHolder NOOP_TRACER = new SpanHolder();
}
