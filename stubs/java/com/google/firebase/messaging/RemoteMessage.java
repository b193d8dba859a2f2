// Stand-in for a Firebase Messaging message: the string data values of a Bundle, and a
// notification when the Bundle carries "notification_body".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_BODY = "notification_body";

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            // Only notification_body is kept out of the data, unlike Firebase, which also drops
            // its reserved google. and gcm. keys.
            if (!NOTIFICATION_BODY.equals(key) && value != null) {
                data.put(key, value);
            }
        }
        String body = extras.getString(NOTIFICATION_BODY);
        notification = body != null ? new Notification(body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
