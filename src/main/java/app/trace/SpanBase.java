/*
 * Base class for spans; each keeps the SpanContext it was given after passing it to
 * ObjectHolder.requireNonNull. EMPTY_ATTRIBUTES is the shared immutable empty map from
 * Collections.
 */
package app.trace;

import app.holder.ObjectHolder;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

public abstract class SpanBase {
    public static final Map EMPTY_ATTRIBUTES = Collections.EMPTY_MAP;
    public final SpanContext context;

    static {
        Collections.unmodifiableSet(EnumSet.noneOf(SamplerOption.class));
    }

    public SpanBase(SpanContext context) {
        ObjectHolder.requireNonNull(context, "context");
        this.context = context;
    }
}
