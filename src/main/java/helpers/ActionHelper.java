/*
 * Shows an about dialog built from the installed package's version name.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.syvolor.screenmirroring.R;

public final class ActionHelper {
    private ActionHelper() {
    }

    /** An about dialog with the app's name and version. */
    public static void openAbout(Activity activity) {
        String version;
        try {
            // The lookup declares a checked exception; when it is thrown, the dialog shows "?" as
            // the version.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // The version fills the about_version format string, and the OK button has no listener, so
        // tapping it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
