/*
 * Holds one shared click listener that closes whichever dialog it is attached to, for use as any
 * button's handler.
 */
package dialogs;

import android.content.DialogInterface;

public final class DialogClickListeners {
    /** Dismisses the dialog whose button was clicked. */
    public static final DialogInterface.OnClickListener DISMISS = (dialog, which) -> dialog.dismiss();

    private DialogClickListeners() {
    }
}
