/*
 * Immutable protocol name plus major and minor numbers, with value equality, hashing and a text
 * form such as HTTP/1.1. The constructor always sets the name to HTTP. It passes each number to
 * ZipUtils.checkNotNegative before storing it.
 */
package org.apache.http;

import com.belrebex.billing.ZipUtils;

import java.io.Serializable;

public abstract class ProtocolVersion implements Serializable, Cloneable {
    public final String protocol;
    public final int major;
    public final int minor;

    public ProtocolVersion(int major, int minor) {
        this.protocol = "HTTP";
        ZipUtils.checkNotNegative(major, "Protocol major version");
        this.major = major;
        ZipUtils.checkNotNegative(minor, "Protocol minor version");
        this.minor = minor;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Because all fields are final and immutable, the shallow copy from Object.clone is fully
        // independent.
        return super.clone();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProtocolVersion)) {
            return false;
        }
        ProtocolVersion protocolVersion = (ProtocolVersion) obj;
        // All three fields are compared, so instances of different subclasses with the same values
        // are equal.
        return this.protocol.equals(protocolVersion.protocol) && this.major == protocolVersion.major && this.minor == protocolVersion.minor;
    }

    @Override
    public final int hashCode() {
        // For version 1.1 this is the protocol hash XOR 100000 XOR 1; equal instances always hash
        // alike, since the same fields feed both methods.
        return (this.protocol.hashCode() ^ (this.major * 100000)) ^ this.minor;
    }

    @Override
    public final String toString() {
        // Major 1 and minor 0 give HTTP/1.0.
        return this.protocol + '/' + Integer.toString(this.major) + '.' + Integer.toString(this.minor);
    }
}
