/*
 * Response message exposing its protocol version and its body entity.
 */
package org.apache.http;

public interface HttpResponse extends HttpMessage {
    org.apache.http.message.h_2 getProtocolVersion();

    HttpEntity getEntity();
}
