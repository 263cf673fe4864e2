/*
 * Exception for an unsupported credential request, tagging the base exception with a fixed type
 * string.
 */
package androidx.credentials;

public final class GetCredentialUnsupportedException extends GetCredentialException {

    public GetCredentialUnsupportedException(CharSequence charSequence) {
        super("androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION", charSequence);
    }
}
