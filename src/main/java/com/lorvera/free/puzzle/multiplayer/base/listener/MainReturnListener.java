/*
 * Single callback, returnMain, which takes a boolean isSkip flag.
 */
package com.lorvera.free.puzzle.multiplayer.base.listener;

public interface MainReturnListener {
    void returnMain(boolean isSkip);
}
