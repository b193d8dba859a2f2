// Stand-in for the AppLovin MAX full-screen ads: shared load/show logic. A loaded ad is a blank
// ad that plays through the listener on the main looper; a show uses it up.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {

    private static final int ERROR_NOT_READY = -24;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    Activity activity;
    MaxAdListener listener;
    private boolean ready;

    FullscreenAd(String adUnitId, Activity activity) {
        this.activity = activity;
        this.ad = new MaxAd(adUnitId, "AppLovin", "placement_" + adUnitId);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    public void showAd(String placement) {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdDisplayFailed(ad, new MaxError(ERROR_NOT_READY, "Ad not ready"));
                    }
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onAdDisplayed(ad);
                onPlayed(ad);
                listener.onAdHidden(ad);
            }
        });
    }

    /** Called between display and hide; the listener is set. */
    void onPlayed(MaxAd ad) {
    }
}
