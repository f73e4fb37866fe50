/*
 * Static actions for the menus: the remove-ads purchase through StoreBilling, the status and
 * feedback dialogs, sharing, the privacy page, a two-press back confirmation, a navigation counter
 * and a reset of the Wi-Fi screen's static state. Only confirmExit keeps state of its own, in two
 * static fields shared by every screen.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvolor.screenmirroring.Activity.WebActivity;
import com.syvolor.screenmirroring.R;
import com.syvolor.screenmirroring.Screenmiror.activities.WifiConnectActivity;
import com.syvolor.screenmirroring.Utility.Glob;

import billing.StoreBilling;

/**
 * Actions shared by the main and Wi-Fi screens.
 */
public final class AppUtils {
    /** The remove-ads product. */
    public static final String REMOVE_ADS = "main_menu_remove_ads";
    /**
     * The screen and uptime of the last back press that asked; confirmExit compares against both.
     */
    private static Activity lastBackActivity;
    private static long lastBackPress;

    private AppUtils() {
    }

    /** Whether the remove-ads purchase is owned. */
    public static boolean isPremium() {
        return StoreBilling.isOwned(REMOVE_ADS);
    }

    /** Starts the purchase of sku; where it does not go through, a message says so. */
    public static void openPurchase(Activity activity, String sku) {
        // A false return means the purchase flow did not start, and the toast is then the only
        // feedback.
        if (!StoreBilling.purchase(activity, sku)) {
            Toast.makeText(activity, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /** The status item: says the purchase is owned, or offers it. */
    public static void openPremium(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.main_menu_status);
        // Checked when the dialog is built, so a purchase that finishes while it is shown does not
        // change its text.
        if (isPremium()) {
            builder.setMessage(R.string.premium_owned).setPositiveButton(R.string.ok, null);
        } else {
            builder.setMessage(R.string.premium_offer)
                    .setPositiveButton(R.string.main_menu_remove_ads, (dialog, which) -> openPurchase(activity, REMOVE_ADS))
                    .setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    /** True on a second back within 2 s of the first on the same screen; the first one asks. */
    public static boolean confirmExit(Activity activity) {
        // uptimeMillis does not jump when the wall clock is changed, so the 2 s window measures
        // real elapsed time.
        long now = SystemClock.uptimeMillis();
        // Example: a press at uptime 10000 is stored; a press at 11500 on the same activity gives
        // 1500 < 2000 and returns true; at 12500 it would ask again and start a new window. A
        // press on another activity always starts over.
        if (activity == lastBackActivity && now - lastBackPress < 2000) {
            // Cleared so that a third quick press asks again instead of confirming a second time.
            lastBackActivity = null;
            return true;
        }
        lastBackActivity = activity;
        lastBackPress = now;
        Toast.makeText(activity, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Counts the navigations in the app's preferences. */
    public static void trackNavigation(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
        // Starts from 0, so the first call stores 1.
        prefs.edit().putInt("navigation_count", prefs.getInt("navigation_count", 0) + 1).apply();
    }

    public static void showFeedback(FragmentManager fragmentManager) {
        new FeedbackDialog().show(fragmentManager, "feedback");
    }

    public static void openPrivacy(Activity activity) {
        activity.startActivity(new Intent(activity, WebActivity.class));
    }

    public static void shareApp(Activity activity) {
        // The app's store link fills the share_text format string, and the chooser lets the user
        // pick the target each time.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, Glob.app_link));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.main_menu_share)));
    }

    /** Called before the system Wi-Fi settings open, so no stale connection state shows on return. */
    public static void prepareWifi() {
        // 0 is the state WifiListAdapter shows as blank, since it maps only 1 and 2 to text.
        WifiConnectActivity.connectionState = 0;
    }

    /** A text field whose text goes out by e-mail; an empty one gets a message and sends nothing. */
    public static class FeedbackDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The field is built in code and captured by the button lambda, which reads its text
            // when Send is tapped.
            EditText text = new EditText(requireContext());
            text.setHint(R.string.feedback_hint);
            // The text is trimmed first, so input of spaces only counts as empty and is refused.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.main_menu_feedback)
                    .setView(text)
                    .setPositiveButton(R.string.feedback_send, (dialog, which) -> send(text.getText().toString().trim()))
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        private void send(String feedback) {
            if (TextUtils.isEmpty(feedback)) {
                Toast.makeText(requireContext(), R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // ACTION_SENDTO with a mailto: URI offers only apps that handle e-mail, and the app
            // name is the subject.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, feedback);
            startActivity(Intent.createChooser(intent, getString(R.string.main_menu_feedback)));
        }
    }
}
