// Stand-in for the AppLovin MAX SDK entry point: keeps the mediation provider, reports
// initialisation on the main looper and shows a plain dialog as the mediation debugger.
package com.applovin.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private Context context;
    private String mediationProvider;
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Only sets a flag and posts an empty configuration, unlike the SDK, which first initialises
     * its mediated networks.
     */
    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public void showMediationDebugger() {
        new AlertDialog.Builder(context)
                .setTitle("Mediation Debugger")
                .setMessage("Mediation provider: " + mediationProvider + "\nInitialized: " + initialized)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
