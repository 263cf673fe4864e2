/*
 * A named string value, used here for headers and content type and encoding.
 */
package org.apache.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
