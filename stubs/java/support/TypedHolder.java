// Stand-in for a Play Billing client parameter holder (under the name this code calls it by).
package support;

public final class TypedHolder {
    public final int kind;

    public TypedHolder(int kind) {
        this.kind = kind;
    }
}
