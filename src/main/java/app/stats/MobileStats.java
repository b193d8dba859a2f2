/*
 * Builds an encrypted JSON snapshot of the session's Mobile object. Before it serializes the
 * object, it overwrites the object's campaign fields with values from stored preferences, so the
 * payload carries the latest stored values. If encryption returns null, the method returns an
 * empty string instead.
 */
package app.stats;

import com.google.gson.Gson;
import com.lorvera.free.puzzle.multiplayer.base.stat.bean.Mobile;

import app.boot.core.AppSession;
import app.boot.core.net.crypto.EncryptUtils;
import app.boot.core.prefs.PreferenceHelper;

public class MobileStats {

    public static Gson gson = new Gson();

    public static void fillCampaignInfo(Mobile mobile) {
        // Missing preferences default to empty strings, so none of the three setters receives null
        // from here.
        String ac = PreferenceHelper.getInstance().getString("shot_adc","");
        String ms = PreferenceHelper.getInstance().getString("shot_ms","");
        String cp = PreferenceHelper.getInstance().getString("shot_cp","");

        mobile.setAdCampaign(ac);
        mobile.setMediaSource(ms);
        mobile.setCpiPrice(cp);
    }

    public static String buildMobileJson() {
        Mobile mobile = AppSession.getInstance().getMobile();
        fillCampaignInfo(mobile);
        String encryptString = EncryptUtils.encrypt(gson.toJson(mobile));
        return encryptString != null?encryptString:"";
    }
}
