/*
 * Single callback, finish, which takes a boolean isRated result.
 */
package com.lorvera.free.puzzle.multiplayer.base.listener;

public interface RateDialogListener {
    void finish(boolean isRated);
}
