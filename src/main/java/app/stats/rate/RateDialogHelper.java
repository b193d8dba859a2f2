/*
 * Decides whether to show the rate dialog from stored preferences, network state and the Google
 * market check. Both methods run the same gates in this order: the show flag, a show-count cap, a
 * one-hour gap since the last showing, a working network and an installed market app. The first
 * gate that fails calls listener.finish(false), if a listener was given, and returns false. Only
 * when every gate passes is a RateDialog created and shown, and the method returns true.
 */
package app.stats.rate;

import android.content.Context;

import com.lorvera.free.puzzle.multiplayer.LorveRaApp;
import com.lorvera.free.puzzle.multiplayer.base.listener.RateDialogListener;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.Machine;
import com.lorvera.free.puzzle.multiplayer.base.stat.util.PackageUtil;

import app.boot.core.prefs.PreferenceHelper;
import app.ui.dialog.RateDialog;

public class RateDialogHelper {

    public static boolean showRateDialog(Context activity, RateDialogListener listener) {

        if (!PreferenceHelper.getInstance().getBoolean("key_rate_should_show", true)) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        // Blocks once the stored count reaches 2, so this gate passes only while fewer than two
        // showings are recorded.
        if (PreferenceHelper.getInstance().getInt("key_rate_show_times", 0) >= 2) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        long previousTime = PreferenceHelper.getInstance().getLong("key_rate_pre_show_time", 0L);
        // A stored time of 0 means the dialog was never shown, so the gap is huge and this gate
        // passes. For example, 30 minutes after a showing the gap is 1,800,000 ms, which is under
        // 3,600,000 ms, so the dialog is blocked.
        if (System.currentTimeMillis() - previousTime < 60 * 60 * 1000L) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        if (!Machine.isNetworkOK(LorveRaApp.getContext())) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        if (!PackageUtil.isExistGoogleMarket(LorveRaApp.getContext())) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        RateDialog rateDialog = new RateDialog(activity, listener);
        rateDialog.show();

        return true;
    }

    /**
     * 显示Rate 框（宽松版）
     */
    public static boolean showRateDialogLenient(Context activity, RateDialogListener listener) {

        // Every gate matches showRateDialog except the count check, which blocks only above 2 and
        // so also lets a count of exactly 2 through.
        if (!PreferenceHelper.getInstance().getBoolean("key_rate_should_show", true)) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        //显示次数大于2
        if (PreferenceHelper.getInstance().getInt("key_rate_show_times", 0) > 2) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        //距上次显示时间小于1小时，则不显示
        long previousTime = PreferenceHelper.getInstance().getLong("key_rate_pre_show_time", 0L);
        if (System.currentTimeMillis() - previousTime < 60 * 60 * 1000L) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        if (!Machine.isNetworkOK(LorveRaApp.getContext())) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        if (!PackageUtil.isExistGoogleMarket(LorveRaApp.getContext())) {
            if (listener != null) {
                listener.finish(false);
            }
            return false;
        }

        RateDialog rateDialog = new RateDialog(activity, listener);
        rateDialog.show();

        return true;
    }
}
