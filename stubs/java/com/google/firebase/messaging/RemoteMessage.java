// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by the registry): a message
// made by its caller (a test, or whatever plays the push server) with the fields the code reads.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final String messageType;
    private final long sentTime;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, String messageId, String messageType, long sentTime, Map<String, String> data, Notification notification) {
        this.from = from;
        this.messageId = messageId;
        this.messageType = messageType;
        this.sentTime = sentTime;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() { return from; }
    public String getMessageId() { return messageId; }
    public String getMessageType() { return messageType; }
    public long getSentTime() { return sentTime; }
    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;
        private final String color;
        private final Long eventTime;
        private final String icon;

        public Notification(String title, String body, String clickAction, String color, Long eventTime, String icon) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
            this.color = color;
            this.eventTime = eventTime;
            this.icon = icon;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
        public String getClickAction() { return clickAction; }
        public String getColor() { return color; }
        public Long getEventTime() { return eventTime; }
        public String getIcon() { return icon; }
    }
}
