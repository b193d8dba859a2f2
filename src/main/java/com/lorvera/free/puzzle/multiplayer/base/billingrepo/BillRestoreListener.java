package com.lorvera.free.puzzle.multiplayer.base.billingrepo;

/**
 * Told whether restoring purchases succeeded.
 */
public interface BillRestoreListener {
    void onRestoreResult(boolean isSuccess);
}
