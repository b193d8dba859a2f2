/*
 * An Application subclass registered as its own lifecycle callback. onCreate stores the instance
 * before anything else, because getContext, and through it PreferenceHelper and
 * AppUtils.getAppContext, returns that field. Resume and pause keep a weak reference to the
 * activity in front, which getCurrentActivity reads. Creating the launcher activity records the
 * game's start time.
 */
package com.lorvera.free.puzzle.multiplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorvera.free.puzzle.multiplayer.base.netConfig.AdConfigManager;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.ShotConfigManager;
import com.lorvera.free.puzzle.multiplayer.base.unity.UnityBaseTool;

import java.lang.ref.WeakReference;

import app.attribution.TenjinAttributionManager;
import app.billing.BillingManager;
import app.billing.BillingRepository;
import app.boot.ServiceStarter;
import app.stats.ip.IpLocator;

/**
 * The start: keeps the context and the resumed activity, and starts the country lookup, the rule
 * fetches, attribution, billing and, 3 s later, MainServer.
 */
public class LorveRaApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; before that the static accessors return null.
     */
    private static LorveRaApp instance;

    /**
     * Weak so the reference never keeps a finished activity alive; starts empty.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Bound to the main looper, so work posted to it runs on the main thread.
     */
    public static Handler h;

    public boolean needShowLoadingAd;

    public static LorveRaApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below, which reach preferences and the context through this
        // field.
        instance = this;
        h = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(this);

        IpLocator.getInstance().fetchCountry();
        AdConfigManager.getInstance().adConfig();
        ShotConfigManager.getInstance().getShotConfigs();
        TenjinAttributionManager.initTenjin();
        TenjinAttributionManager.requestInstallInfo();
        BillingManager.INSTANCE.connect(null);
        BillingRepository.getSharedInstance().uploadStagingOrders();
        new ServiceStarter(this).startServerDelayed("unity");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Compares with the launcher component, so only the launch activity stamps the start time,
        // again each time it is recreated.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null && activity.getComponentName().equals(launch.getComponent())) {
            UnityBaseTool.startUnityTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference with the activity now in front.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only if the paused activity is still current, so a pause arriving after the next
        // activity's resume leaves that one in place.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
