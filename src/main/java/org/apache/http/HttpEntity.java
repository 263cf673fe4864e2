/*
 * Message body: its content stream, length, content type and encoding, and whether it streams.
 */
package org.apache.http;

import java.io.InputStream;

public interface HttpEntity {
    InputStream getContent();

    NameValuePair getContentEncoding();

    long getContentLength();

    NameValuePair getContentType();

    boolean isStreaming();
}
