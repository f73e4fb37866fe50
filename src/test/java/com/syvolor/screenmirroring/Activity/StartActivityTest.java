/*
 * Runs StartActivity, and the BackActivity reached from it, under Robolectric against a local
 * app-list server whose replies come from files in a temporary folder. Each test starts a fresh
 * server and builds activities through start(). Outcomes are read from the server's request log,
 * the preferences, the started intents and the latest toast or dialog. goOffline turns the rest of
 * a test offline, which is how the cached paths are reached.
 */
package com.syvolor.screenmirroring.Activity;

import static com.syvolor.screenmirroring.TestSupport.clickPopupItem;
import static com.syvolor.screenmirroring.TestSupport.goOffline;
import static com.syvolor.screenmirroring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import appserver.AppListServer;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.syvolor.screenmirroring.R;
import com.syvolor.screenmirroring.Screenmiror.activities.TwoButtonActivity;
import com.syvolor.screenmirroring.TestMediaStore;
import com.syvolor.screenmirroring.TestSupport;
import com.syvolor.screenmirroring.Utility.Glob;
import com.syvolor.screenmirroring.gcm_notification.PreferencesUtils;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric provides the Android framework on the JVM, so activities, preferences and toasts run
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppListServer server;
    private PreferencesUtils pref;

    @Before
    public void setUp() throws Exception {
        // One server per test, stopped in tearDown, so each test counts only its own requests.
        server = TestSupport.startServer(folder.getRoot().toPath());
        pref = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling the main looper runs tasks posted during setup; network work on other threads is
        // not covered by this and is awaited with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView);
    }

    private long fetches() {
        // Counts only app-list fetches, not token or exit requests, by their path prefix.
        return server.requests().stream().filter(path -> path.startsWith("/main_12/")).count();
    }

    private void fetchedHoursAgo(int hours) {
        // Backdates the stored fetch time as dd-MM-yyyy HH:mm:ss text. The L keeps the product
        // long: 720 hours times 3600000 is 2592000000, past int's 2147483647.
        pref.setPrefString("time_of_get_app_splash", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hours * 3600000L)));
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity pops a queue, so each intent is returned once, and null comes
        // back when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertPermissionAskedFirst(Activity activity) {
        // A runtime permission request shows up as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity).getAction());
    }

    @Test
    public void moreAppsGridIsFetchedCachedForSixHoursAndOpensLinks() throws Exception {
        StartActivity first = start();
        waitFor(() -> grid(first).getAdapter() != null);
        assertEquals(3, grid(first).getAdapter().getCount());
        assertEquals(View.VISIBLE, first.findViewById(R.id.listLayout).getVisibility());

        // A second start within six hours reuses the cache: three cells at once and still one
        // request.
        StartActivity second = start();
        assertEquals(3, grid(second).getAdapter().getCount());
        assertEquals(1, fetches());

        // Seven hours is past the six-hour limit, so this start fetches again.
        fetchedHoursAgo(7);
        start();
        waitFor(() -> fetches() == 2);

        // Thirty days old but offline: nothing is fetched, the stale cache still fills the grid,
        // and cell 1 opens its market link.
        fetchedHoursAgo(24 * 30);
        goOffline();
        StartActivity offline = start();
        assertEquals(3, grid(offline).getAdapter().getCount());
        assertEquals(2, fetches());
        shadowOf(grid(offline)).performItemClick(1);
        Intent link = nextStarted(offline);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.videomaker", link.getDataString());
    }

    @Test
    public void replyWithoutDataLeavesTheGridAsItWas() throws Exception {
        // A reply with ac_link but no "data": the link changes, while the grid keeps no adapter
        // and the list area stays hidden.
        Files.write(folder.getRoot().toPath().resolve("main_12.json"), "{\"ac_link\":\"market://dev?id=other\"}".getBytes());
        StartActivity activity = start();
        // The acc_link change shows the reply was handled; idling then runs any UI work it posted
        // before the grid is checked.
        waitFor(() -> "market://dev?id=other".equals(Glob.acc_link));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid(activity).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.listLayout).getVisibility());
    }

    @Test
    public void galleryAsksForStorageThenOpensMainScreenAndRatesOnReturn() {
        StartActivity activity = start();
        activity.findViewById(R.id.gallery).performClick();
        // Request code 1 belongs to the gallery; the popup share uses 3.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        Intent ask = nextStarted(activity);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // -1 is PackageManager.PERMISSION_DENIED.
        Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1});
        // A cancelled result and a denial without rationale both end with no new screen.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, denied);
        assertNull(nextStarted(activity));
        // With the rationale flag set, the same denial makes the activity ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, denied);
        assertPermissionAskedFirst(activity);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 0 is PERMISSION_GRANTED, and the grant opens TwoButtonActivity for a result.
        activity.onRequestPermissionsResult(1, storage, new int[]{0});
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TwoButtonActivity.class.getName(), next.getComponent().getClassName());

        // With the permission held, the click skips the request and opens TwoButtonActivity
        // directly.
        activity.findViewById(R.id.gallery).performClick();
        next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TwoButtonActivity.class.getName(), next.getComponent().getClassName());
        // Coming back from it, even cancelled, shows the rating dialog.
        shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rateOpensTheStoreOnlineAndMoreOpensTheAccount() {
        StartActivity activity = start();
        activity.findViewById(R.id.rate).performClick();
        // Online, rate opens this package's store page and more opens whatever Glob.acc_link holds
        // at the time.
        assertEquals("market://details?id=com.syvolor.screenmirroring", nextStarted(activity).getDataString());
        activity.findViewById(R.id.more).performClick();
        assertEquals(Glob.acc_link, nextStarted(activity).getDataString());

        // Offline, rate starts nothing and shows a toast instead.
        goOffline();
        activity.findViewById(R.id.rate).performClick();
        assertNull(nextStarted(activity));
        assertEquals("Chek Your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupMenuItems() {
        StartActivity activity = start();
        View anchor = activity.findViewById(R.id.popup_anchor);
        anchor.performClick();
        clickPopupItem(R.id.more_apps);
        assertEquals(Glob.acc_link, nextStarted(activity).getDataString());
        anchor.performClick();
        clickPopupItem(R.id.privacy_policy);
        assertEquals(WebActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        anchor.performClick();
        clickPopupItem(R.id.rate_app);
        assertEquals("market://details?id=com.syvolor.screenmirroring", nextStarted(activity).getDataString());

        anchor.performClick();
        clickPopupItem(R.id.share_app);
        // Sharing needs storage: the first try only requests it, with code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertPermissionAskedFirst(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A test MediaStore provider lets the share attach a stream, checked below as
        // EXTRA_STREAM.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        anchor.performClick();
        clickPopupItem(R.id.share_app);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Glob.app_link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));

        // Offline, privacy opens no WebActivity, only a toast.
        goOffline();
        anchor.performClick();
        clickPopupItem(R.id.privacy_policy);
        assertNull(nextStarted(activity));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOfflineWithoutExitListAsksThenLeaves() {
        goOffline();
        StartActivity activity = start();
        // Offline with no exit list, back goes through the two-press confirmation, and the first
        // press only toasts.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnlineOpensExitScreenWhoseButtonsWork() throws Exception {
        StartActivity activity = start();
        // Online, back opens BackActivity and finishes the start screen.
        activity.onBackPressed();
        Intent exit = nextStarted(activity);
        assertEquals(BackActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Built from the intent StartActivity sent. Its fetch runs on another thread, so the test
        // waits until the grid holds the reply's two apps, which are also cached under
        // "exit_json".
        BackActivity back = Robolectric.buildActivity(BackActivity.class, exit).setup().get();
        GridView exitGrid = back.findViewById(R.id.exit_grid);
        waitFor(() -> exitGrid.getAdapter() != null && exitGrid.getAdapter().getCount() == 2);
        assertTrue(pref.getPrefString("exit_json").contains("File Manager"));
        back.findViewById(R.id.no).performClick();
        assertEquals(StartActivity.class.getName(), nextStarted(back).getComponent().getClassName());
        assertTrue(back.isFinishing());

        // A second exit screen built without that intent; yes finishes it and starts nothing.
        BackActivity leaving = Robolectric.buildActivity(BackActivity.class).setup().get();
        leaving.findViewById(R.id.yes).performClick();
        assertTrue(leaving.isFinishing());
        assertNull(nextStarted(leaving));
    }

    @Test
    public void tokenIsSentOnceOnTheFirstOnlineStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        start();
        // The token arrives as app key, then "/", then the token, matching the path SendAppToken
        // builds.
        waitFor(() -> server.tokens().size() == 1);
        assertTrue(server.tokens().get(0).startsWith(context.getString(R.string.token_app_key) + "/"));
        // The start also stores "gm" as "1" in the package-named preferences.
        assertEquals("1", context.getSharedPreferences(context.getPackageName(), 0).getString("gm", ""));
        start();
        // The second start is awaited through its fetch, and the sleep gives any token send time
        // to arrive before checking that there is still one.
        waitFor(() -> fetches() >= 1);
        Thread.sleep(300);
        assertEquals(1, server.tokens().size());
    }

    @Test
    public void adsThatDoNotFillLeaveTheScreenWorking() {
        StartActivity activity = start();
        LinearLayout nativeAds = activity.findViewById(R.id.native_ad_container);
        // Ads do not fill under test: the native container is visible but empty, the banner
        // invisible, and the gallery still opens TwoButtonActivity.
        assertEquals(View.VISIBLE, nativeAds.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(0, nativeAds.getChildCount());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(TwoButtonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Offline, the banner layout becomes visible, still with no native ads.
        goOffline();
        StartActivity offline = start();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.native_ad_container)).getChildCount());
    }
}
