/*
 * Wraps the "app_prefs" file with string get and set. getInstance makes a new wrapper on each
 * call, but every wrapper opens the same file through the application context, so all of them see
 * each other's writes.
 */
package com.syvolor.screenmirroring.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app, kept in its SharedPreferences.
 */
public class PreferencesUtils {
    private final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /** The stored value, or "" when there is none. */
    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value.
        prefs.edit().putString(key, value).apply();
    }
}
