package com.lorvera.free.puzzle.multiplayer.base.util;

import com.lorvera.free.puzzle.multiplayer.LorveRaApp;

/**
 * Runs tasks on the UI thread through the app's main Handler, and in the background through
 * MessageHandler.
 */
public class TaskManager {

    public static void execTaskOnUIThread(Runnable runnable) {
        LorveRaApp.h.post(runnable);
    }

    public static void execTaskOnUIThreadDelay(Runnable runnable, long delayMillis) {
        LorveRaApp.h.postDelayed(runnable, delayMillis);
    }

    public static void execThreadPoolTask(Runnable runnable) {
        MessageHandler.postRunnableConcurrently(runnable);
    }

    public static void execAsynTaskDelay(Runnable runnable, long delayMillis) {
        MessageHandler.postDelayed(runnable, delayMillis);
    }
}
