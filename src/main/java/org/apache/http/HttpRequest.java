/*
 * Request message, adding nothing beyond the shared header and parameter access.
 */
package org.apache.http;

public interface HttpRequest extends HttpMessage {
}
