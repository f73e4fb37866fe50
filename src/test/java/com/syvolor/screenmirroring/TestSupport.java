/*
 * Helpers shared by the Robolectric tests. startServer stocks a data directory with the two
 * app-list files and points Glob.base_url at an AppListServer over it; the caller stops the server
 * it returns. waitFor polls a condition while draining the main looper, goOffline clears the
 * active network, and clickPopupItem and find locate views in the showing popup or in any view
 * tree.
 */
package com.syvolor.screenmirroring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import appserver.AppListServer;

import com.syvolor.screenmirroring.Utility.Glob;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;


/** The app-list server replacement on a copy of stubs/data, and waits on the app's threads. */
public final class TestSupport {
    private TestSupport() {
    }

    public static AppListServer startServer(Path dataDir) throws Exception {
        for (String name : new String[]{"main_12.json", "exit_12.json"}) {
            // Files.copy without options throws if the target already exists, so dataDir must not
            // yet hold these files, as with a fresh TemporaryFolder root.
            Files.copy(Paths.get("stubs/data", name), dataDir.resolve(name));
        }
        AppListServer server = new AppListServer(dataDir);
        Glob.base_url = server.start(0);
        return server;
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 20 ms of real time so other threads can progress, then idles the looper
        // so their posted results run; 1000 passes make the 20 s.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one that turns true during the last pass still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, code that checks connectivity sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Clicks the item with the given id in the popup menu that is showing. */
    public static void clickPopupItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Popup menu rows are the MenuItems themselves, so a row is matched by item id and
            // clicked at its position.
            if (((android.view.MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** The first view of the given type in the tree under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // Searches depth-first in child order, checking root itself first; a view that isn't a
        // ViewGroup ends its branch at once, and null means no match anywhere.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T view = find(((ViewGroup) root).getChildAt(i), type);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
