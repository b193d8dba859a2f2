/*
 * Reads device facts: the locale's language, the Android ID from secure settings, and whether a
 * network is connected.
 */
package com.lorvera.free.puzzle.multiplayer.base.stat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;

import java.util.Locale;

public class Machine {

    public static String getLanguage(Context context) {
        // Only the language code of the configuration's locale, e.g. "en" without region.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    public static String getRawAndroidId() {
        return Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkOK(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
