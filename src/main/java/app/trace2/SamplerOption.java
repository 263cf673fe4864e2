package app.trace2;

/**
 * The only option. SpanBase builds an empty set of this type.
 */
public enum SamplerOption {
    RECORD_EVENTS;

    private SamplerOption() {
    }
}
