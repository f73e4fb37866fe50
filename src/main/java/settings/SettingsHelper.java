/*
 * Reads and writes player settings in the "player_settings" preferences file. Repeat is handled by
 * static methods that take a Context; the rest go through a wrapper from getInstance. Both reach
 * the same file through the application context, so each sees the other's writes. The defaults are
 * repeat false and speed 1.0.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

/**
 * The video player's settings, kept in SharedPreferences.
 */
public class SettingsHelper {
    private static final String PREFS = "player_settings";
    private final SharedPreferences prefs;

    private SettingsHelper(Context context) {
        prefs = prefs(context);
    }

    public static SettingsHelper getInstance(Context context) {
        return new SettingsHelper(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRepeatEnabled(Context context) {
        return prefs(context).getBoolean("repeat", false);
    }

    public static void setRepeatEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("repeat", enabled).apply();
    }

    public void setLocked(Boolean locked) {
        prefs.edit().putBoolean("locked", locked).apply();
    }

    public float getPlaybackSpeed() {
        return prefs.getFloat("speed", 1.0f);
    }

    public void setPlaybackSpeed(float speed) {
        prefs.edit().putFloat("speed", speed).apply();
    }

    /** The saved brightness, or the window default (-1) until one is set. */
    public float getBrightness() {
        // Given to a window's screenBrightness, this default leaves the system brightness in
        // force.
        return prefs.getFloat("brightness", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    public void setBrightness(float brightness) {
        prefs.edit().putFloat("brightness", brightness).apply();
    }
}
