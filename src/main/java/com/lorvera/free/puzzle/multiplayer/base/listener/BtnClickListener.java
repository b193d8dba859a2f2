/*
 * Declares two int-argument callbacks, onBtnClick and onBtnNoEnough, for implementers.
 */
package com.lorvera.free.puzzle.multiplayer.base.listener;

public interface BtnClickListener {
    void onBtnClick(int i);
    void onBtnNoEnough(int i);
}
