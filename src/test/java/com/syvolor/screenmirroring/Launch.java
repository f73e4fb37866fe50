/*
 * Builds the app under Robolectric with its launcher activity, points Glob.base_url at a local
 * AppListServer serving stubs/data, waits for the first list to load, then prints the visible view
 * tree once. start owns the server for the whole run and stops it in finally. print walks the
 * views recursively and expands adapter views through their adapters instead of their children.
 */
package com.syvolor.screenmirroring;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import appserver.AppListServer;

import com.syvolor.screenmirroring.Utility.Glob;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would, with the app-list server replacement on localhost, and
 * prints what the screen shows. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        AppListServer server = new AppListServer(Paths.get("stubs/data"));
        // Set before the activity is built, so anything read during setup already sees the local
        // server's URL.
        Glob.base_url = server.start(0);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launch intent names the activity the manifest declares as launcher; its class is
            // loaded and narrowed to Activity so it can be built the way a real launch would start
            // it.
            Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            AdapterView<?> grid = TestSupport.find(activity.getWindow().getDecorView(), AdapterView.class);
            // A screen with no AdapterView passes at once; otherwise this polls until an adapter
            // is attached and fails after TestSupport.waitFor's 20 s limit.
            TestSupport.waitFor(() -> grid == null || grid.getAdapter() != null);
            System.out.println("Screen: " + screen.getSimpleName() + " (app server " + Glob.base_url + ")");
            print(activity.getWindow().findViewById(android.R.id.content), "");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // Both INVISIBLE and GONE views are skipped, together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with id title holding "Hi" at depth one prints as "  title (TextView): Hi"; a
        // view without an id prints "-" in place of the name.
        String line = indent + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-")
                + " (" + view.getClass().getSimpleName() + ")";
        System.out.println(view instanceof TextView ? line + ": " + ((TextView) view).getText() : line);
        // Items are built through getView with no recycled view, so every item is printed even if
        // none is attached as a child yet; such views skip the child loop below.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "  item " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
