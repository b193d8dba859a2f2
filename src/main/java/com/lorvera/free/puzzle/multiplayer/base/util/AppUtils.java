package com.lorvera.free.puzzle.multiplayer.base.util;

import android.app.Activity;
import android.content.Context;

import com.lorvera.free.puzzle.multiplayer.LorveRaApp;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.StatAppUtil;

public class AppUtils {

    private static final long DOUBLE_CLICK_WINDOW_MILLIS = 500;

    private static long lastClickTime;

    public static Context getAppContext() {
        return LorveRaApp.getContext();
    }

    /**
     * The activity now resumed, or null; the game's calls and the app's own get the same one.
     */
    public static Activity getWeakActivity(boolean isFromUnity) {
        return LorveRaApp.getCurrentActivity();
    }

    /**
     * True for a call that follows the previous one within the double-click window.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_WINDOW_MILLIS;
        lastClickTime = now;
        return fast;
    }

    public static String getVersionName() {
        return StatAppUtil.getVersionName(getAppContext());
    }
}
