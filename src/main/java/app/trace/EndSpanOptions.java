/*
 * Value object for the options applied when a span ends: a flag for sampling into the local span
 * store and a status that may be null. Equality, hash and text all use both fields.
 */
package app.trace;

public final class EndSpanOptions extends SpanOptionsBase {
    public final boolean sampleToLocalSpanStore;
    public final SpanStatus status;

    public EndSpanOptions(boolean sampleToLocalSpanStore, SpanStatus status) {
        this.sampleToLocalSpanStore = sampleToLocalSpanStore;
        this.status = status;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SpanOptionsBase) {
            EndSpanOptions that = (EndSpanOptions) o;
            return this.sampleToLocalSpanStore == that.sampleToLocalSpanStore && (this.status != null ? this.status.equals(that.status) : that.status == null);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int result;
        int result2;
        if (this.sampleToLocalSpanStore) {
            // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
            result = 1231;
        } else {
            result = 1237;
        }
        // The multiply can overflow and wrap in int, which a hash tolerates.
        result = 1000003 * (result ^ 1000003);
        if (this.status == null) {
            result2 = 0;
        } else {
            result2 = this.status.hashCode();
        }
        // A null status contributes 0, so the result is then the boolean part alone.
        return result2 ^ result;
    }

    @Override
    public final String toString() {
        return "EndSpanOptions{sampleToLocalSpanStore=" + this.sampleToLocalSpanStore + ", status=" + this.status + "}";
    }
}
