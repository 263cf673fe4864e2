/*
 * Protocol version always named HTTP, with a shared constant for version 1.1.
 */
package org.apache.http;

public final class HttpVersion extends ProtocolVersion {
    public static final HttpVersion HTTP_1_1;

    static {
        new HttpVersion(0, 9);
        new HttpVersion(1, 0);
        HTTP_1_1 = new HttpVersion(1, 1);
    }

    public HttpVersion(int major, int minor) {
        super(major, minor);
    }
}
