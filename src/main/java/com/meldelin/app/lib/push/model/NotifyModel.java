package com.meldelin.app.lib.push.model;

import java.io.Serializable;

/**
 * A push notification as the receiver reports it: title, alert text, body (the extras JSON on
 * receipt, the alert on a click) and the provider's notification id. msgId is the provider's
 * message id; the JPush receiver does not read one, so it stays null there.
 */
public class NotifyModel implements Serializable {

    private static final long serialVersionUID = 4520957328542061943L;

    private String msgId;
    private String notificationId;
    private String title;
    private String description;
    private String body;

    public String getMsgId() {
        return msgId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "NotifyModel [msgId=" + msgId + ", notificationId=" + notificationId + ", title=" + title
                + ", description=" + description + ", body=" + body + "]";
    }
}
