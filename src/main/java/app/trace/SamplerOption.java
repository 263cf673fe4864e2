/*
 * Single-constant enum; SpanBase builds an empty EnumSet of it.
 */
package app.trace;

public enum SamplerOption {
    RECORD_EVENTS;

    private SamplerOption() {
    }
}
