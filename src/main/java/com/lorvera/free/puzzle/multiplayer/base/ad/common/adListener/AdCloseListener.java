package com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener;

/**
 * Told once an interstitial request ends: true when an ad was shown and closed.
 */
public interface AdCloseListener {
    void adClose(boolean isShown);
}
