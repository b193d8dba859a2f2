package com.lorvera.free.puzzle.multiplayer.base.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvera.free.puzzle.multiplayer.base.util.LogUtil;

/**
 * Receives push messages. Failures while handling a message are caught here, so a bad payload does
 * not propagate out of the callback.
 */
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
            if (remoteMessage.y() != null) {
                LogUtil.d("MyFirebaseMessagingService", "Message Notification Body: " + remoteMessage.y().a());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void r(String s) {
        LogUtil.d("MyFirebaseMessagingService", "Refreshed token");
        try {
            sendRegistrationToServer(s);
        } catch (Exception e) {

        }
    }

    public final void handleDataMessage(RemoteMessage remoteMessage) {
    }

    public final void sendRegistrationToServer(String token) {
    }
}
