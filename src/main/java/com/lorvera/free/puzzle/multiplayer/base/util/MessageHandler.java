/*
 * Background work runs on one of two paths. postRunnable and postDelayed queue work on a single
 * looper thread, created on first use, so those tasks run one at a time in queue order.
 * postRunnableConcurrently hands work to a cached pool whose threads run side by side.
 */
package com.lorvera.free.puzzle.multiplayer.base.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: one looper thread for ordered and delayed tasks, a pool for concurrent ones.
 */
public class MessageHandler {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private static Handler handler;

    /**
     * Synchronized so that concurrent first calls create only one HandlerThread. The thread is
     * started before getLooper is called so that its looper exists, and the shown code never quits
     * it.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("MessageHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void postRunnable(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler().postDelayed(runnable, delayMillis);
    }

    public static void postRunnableConcurrently(Runnable runnable) {
        pool.execute(runnable);
    }
}
