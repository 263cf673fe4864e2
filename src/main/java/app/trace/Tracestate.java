/*
 * Wraps a list of trace-state entries, rejecting null; equality and hash both come from the list.
 */
package app.trace;

import java.util.List;

public final class Tracestate {
    public final List entries;

    public Tracestate(List entries) {
        // Rejecting null here lets equals and hashCode call the list without checks.
        if (entries == null) {
            throw new NullPointerException("Null entries");
        }
        this.entries = entries;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Tracestate)) {
            return false;
        }
        return this.entries.equals(((Tracestate) o).entries);
    }

    @Override
    public final int hashCode() {
        // An empty list, whose hash is 1, gives 1 ^ 1000003 = 1000002.
        return this.entries.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "Tracestate{entries=" + this.entries + "}";
    }
}
