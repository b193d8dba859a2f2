/*
 * Package and SIM lookups for the stats device record; each one falls back to an empty string or
 * zero instead of throwing.
 */
package com.lorvera.free.puzzle.multiplayer.base.stat.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lorvera.free.puzzle.multiplayer.base.util.AppUtils;

import java.util.concurrent.TimeUnit;

public class StatAppUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package gives null, which each caller turns into a default.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is the int form of the version, zero when unknown.
        return info == null ? 0 : info.versionCode;
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // Lower-cased, e.g. "US" becomes "us"; no SIM info gives an empty string.
        return country == null ? "" : country.toLowerCase();
    }

    /**
     * Whole days since the app was first installed.
     */
    public static int getInstallDays() {
        PackageInfo info = packageInfo(AppUtils.getAppContext());
        if (info == null) {
            return 0;
        }
        // toDays truncates, so 47 hours since the first install gives 1.
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - info.firstInstallTime);
    }
}
