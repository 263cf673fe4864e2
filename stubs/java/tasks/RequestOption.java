// Stand-in for a Play Billing client option (under the name this code calls it by).
package tasks;

public final class RequestOption {
    public final int kind;

    public RequestOption(int kind) {
        this.kind = kind;
    }
}
