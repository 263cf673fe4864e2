/*
 * Shared access to a message's headers, last header by name, and parameters.
 */
package org.apache.http;

import org.apache.http.params.HttpParams;

public interface HttpMessage {
    NameValuePair[] getAllHeaders();

    NameValuePair getLastHeader(String name);

    HttpParams getParams();
}
