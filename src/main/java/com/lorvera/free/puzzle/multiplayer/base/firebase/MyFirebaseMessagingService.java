/*
 * Receives Firebase Cloud Messaging callbacks. A message with a data payload sets the preference
 * key_firebase_cloud_messaging to true, while a notification payload is only logged. Each
 * refreshed token is passed to AppSession.logEventWithData under the event name firebase_token.
 * Exceptions thrown in either callback are caught and dropped, so a failing preference write or
 * event log does not propagate out of the service.
 */
package com.lorvera.free.puzzle.multiplayer.base.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

import app.boot.core.AppSession;
import app.boot.core.prefs.PreferenceHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d("MyFirebaseMessagingService", "received data Message: ");
        try {
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                LogUtil.d("MyFirebaseMessagingService", "received data Message: " + remoteMessage.getData());
                handleDataMessage(remoteMessage);
            }
            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                LogUtil.d("MyFirebaseMessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNewToken(String s) {
        LogUtil.d("MyFirebaseMessagingService", "Refreshed token");
        try {
            sendRegistrationToServer(s);
        } catch (Exception e) {

        }
    }

    /**
     * Records only that a data message arrived; the payload content itself is not read or stored.
     */
    public final void handleDataMessage(RemoteMessage remoteMessage) {
        PreferenceHelper.getInstance().putBoolean("key_firebase_cloud_messaging", true);
    }

    /**
     * The token is sent out as event data through AppSession.
     */
    public final void sendRegistrationToServer(String token) {
        AppSession.logEventWithData("firebase_token", token);
    }
}
