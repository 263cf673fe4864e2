/*
 * Span built on the invalid context; INSTANCE is one shared instance, and toString always returns
 * BlankSpan.
 */
package app.trace;

public final class BlankSpan extends SpanBase {
    public static final BlankSpan INSTANCE = new BlankSpan(SpanContext.INVALID);

    public BlankSpan(SpanContext context) {
        super(context);
    }

    @Override
    public final String toString() {
        return "BlankSpan";
    }
}
