/*
 * Top-level shortcuts that forward logging calls to LogUtil and hand blocks to MessageHandler, to
 * LorveRaApp.h or to a new thread.
 */
package com.lorvera.free.puzzle.multiplayer.base.util

import com.lorvera.free.puzzle.multiplayer.LorveRaApp

fun logD(tag: String, msg: String) = LogUtil.d(tag, msg)

fun logE(tag: String, msg: String) = LogUtil.e(tag, msg)

fun logW(tag: String, msg: String) = LogUtil.w(tag, msg)

fun logI(tag: String, msg: String) = LogUtil.i(tag, msg)

/**
 * The catch covers only creating and starting the thread. An exception thrown by block happens on
 * the new thread and is not caught here.
 */
fun newThreadNow(block: () -> Unit) {
    try {
        Thread(Runnable { block() }).apply {
            priority = Thread.MAX_PRIORITY
            start()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

fun backgroundPost(block: () -> Unit) {
    MessageHandler.postRunnable(block)
}

fun backgroundDelayed(delay: Long, block: () -> Unit) {
    MessageHandler.postDelayed(block, delay)
}

fun multiThreadPost(block: () -> Unit) {
    MessageHandler.postRunnableConcurrently(block)
}

/**
 * The delay runs on MessageHandler's delayed queue, and only then is the block handed to its
 * concurrent post.
 */
fun multiThreadDelayed(delay: Long, block: () -> Unit) {
    MessageHandler.postDelayed({
        MessageHandler.postRunnableConcurrently(block)
    }, delay)
}

fun uiPost(block: () -> Unit) {
    LorveRaApp.h.post(block)
}

fun uiDelayed(delay: Long, block: () -> Unit) {
    LorveRaApp.h.postDelayed(block, delay)
}
