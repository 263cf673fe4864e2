// Stand-in for the Play Billing client's acknowledge and consume parameters (under the name this
// code calls them by).
package params;

public final class TokenParams {
    public final int kind;
    public String purchaseToken;

    public TokenParams(int kind) {
        this.kind = kind;
    }
}
