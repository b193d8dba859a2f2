/*
 * Single no-argument callback, finish, for code that needs to be notified.
 */
package com.lorvera.free.puzzle.multiplayer.base.listener;

public interface LoadingDialogListener {
    void finish();
}
