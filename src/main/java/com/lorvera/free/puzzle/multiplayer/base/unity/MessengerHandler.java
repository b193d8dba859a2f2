/*
 * Records, in a flag that callers poll through isMessengerInited, whether this Handler's looper
 * has delivered a Message whose what code is MESSENGER_INITED. Every other code is ignored.
 */
package com.lorvera.free.puzzle.multiplayer.base.unity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class MessengerHandler extends Handler {
    private boolean isMessengerInited = false;
    private static final int MESSENGER_INITED = 0;
    private static final int GET_CURRENT_MONEY_RESULT = 1;

    private Gson gson = new Gson();

    public MessengerHandler() {
    }

    public MessengerHandler(Looper looper) {
        super(looper);
    }

    public boolean isMessengerInited() {
        return isMessengerInited;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MESSENGER_INITED:
                // Once set, the flag is never cleared here, so later polls keep returning true.
                isMessengerInited = true;
                break;
        }
    }
}
