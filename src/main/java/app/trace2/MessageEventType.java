package app.trace2;

/**
 * Direction of a message event: SENT or RECEIVED.
 */
public enum MessageEventType {
    SENT,
    RECEIVED;

    private MessageEventType() {
    }
}
