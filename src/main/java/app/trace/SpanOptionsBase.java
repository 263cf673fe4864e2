/*
 * Base for span options; loading it builds an EndSpanOptions(false, null).
 */
package app.trace;

public abstract class SpanOptionsBase {
    static {
        new EndSpanOptions(false, null);
    }
}
