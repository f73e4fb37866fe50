// Stand-in for the app store's billing service, which cannot be reached here. It answers unpaid:
// no purchase goes through, and only a test's own call to setOwned marks a product as owned.
package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class StoreBilling {
    private static final Set<String> owned = new HashSet<>();

    private StoreBilling() {
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /** For tests only. */
    public static synchronized void setOwned(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }

    /** Starts the purchase of sku; with no store to pay, it never goes through. */
    public static boolean purchase(Activity activity, String sku) {
        return false;
    }
}
