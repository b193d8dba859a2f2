/*
 * Checks for the Play Store app and opens a listing, trying the store app before a browser.
 */
package com.lorvera.free.puzzle.multiplayer.base.stat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PackageUtil {

    private static final String GOOGLE_MARKET_PACKAGE = "com.android.vending";

    /**
     * Only the package's presence is checked.
     */
    public static boolean isExistGoogleMarket(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_MARKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the listing in the Play Store app, else in a browser; true when one of them opened.
     */
    public static boolean goToMarketOrBrowser(Context context, String marketUri, String webUrl) {
        // setPackage limits the market link to the Play Store app; the web link may open in any
        // app that handles it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).setPackage(GOOGLE_MARKET_PACKAGE);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        // The market intent is tried first; the browser is used only when nothing resolves the
        // market one.
        for (Intent intent : new Intent[]{market, browser}) {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                // NEW_TASK lets a non-activity context start the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
