/*
 * One shared helper whose methods each read or write a single key in the private "app_prefs" file.
 * The file is looked up from LorveRaApp's context at every call, so the helper works only once the
 * application has set that context.
 */
package app.boot.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvera.free.puzzle.multiplayer.LorveRaApp;

/**
 * The app's SharedPreferences, opened on the current application context at each call.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "app_prefs";

    /**
     * volatile lets the double-checked locking publish a fully built instance.
     */
    private static volatile PreferenceHelper instance;

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Android caches SharedPreferences by name, so repeated lookups return the same object.
        return LorveRaApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
