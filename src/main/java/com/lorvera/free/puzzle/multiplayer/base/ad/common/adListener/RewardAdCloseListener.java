package com.lorvera.free.puzzle.multiplayer.base.ad.common.adListener;

/**
 * Told once a rewarded ad request ends, with the rewards earned.
 */
public interface RewardAdCloseListener {
    void adClose(boolean isShown, int rewardCount);
}
