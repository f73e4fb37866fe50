/*
 * Keeps one interstitial in static state across calls. Each player exit either uses up a pending
 * skip or shows the loaded ad, then always replaces it with a new one that starts loading for the
 * next exit.
 */
package ads;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.syvolor.screenmirroring.R;

/**
 * The player's interstitial ad, shown when the player is left, with the start screen's ad SDK.
 */
public final class AdHelper {
    private static InterstitialAd interstitial;
    private static boolean skipNext;

    private AdHelper() {
    }

    /** Shows the interstitial when one has loaded, unless it is to be skipped, and loads the next. */
    public static void onPlayerExit(Activity activity) {
        if (skipNext) {
            skipNext = false;
        } else if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.show();
        }
        // The application context goes into the static field, so the exiting activity itself is
        // not held by it.
        interstitial = new InterstitialAd(activity.getApplicationContext(),
                activity.getString(R.string.fb_interstitial_placement));
        interstitial.loadAd();
    }

    /** The overlay dialog was confirmed: the next exit shows no ad. */
    public static void onOverlayDialogConfirmed() {
        skipNext = true;
    }
}
