package app.trace;

import app.holder.ObjectHolder;

import java.util.Collections;
import java.util.List;

public final class TracestateBuilder {
    public static final Tracestate EMPTY_TRACESTATE;

    public TracestateBuilder(Tracestate parent) {
        // Only checks that the parent is non-null; the builder keeps nothing.
        ObjectHolder.requireNonNull(parent, "parent");
    }

    static {
        List entries = Collections.EMPTY_LIST;
        // Tracestates are capped at 32 entries. The empty list passes, giving an unmodifiable
        // empty tracestate.
        if (entries.size() > 32) {
            throw new IllegalStateException("Invalid size");
        }
        // Wrapped unmodifiable, so no caller can add entries to the shared empty state.
        EMPTY_TRACESTATE = new Tracestate(Collections.unmodifiableList(entries));
    }
}
