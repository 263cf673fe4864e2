/*
 * Two constants, SENT and RECEIVED, for the direction of a message event.
 */
package app.trace;

public enum MessageEventType {
    SENT,
    RECEIVED;

    private MessageEventType() {
    }
}
