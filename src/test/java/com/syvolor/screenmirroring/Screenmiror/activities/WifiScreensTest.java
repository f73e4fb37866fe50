/*
 * Robolectric tests for the three Wi-Fi screens: WifiActivity's switch, enable button, broadcast
 * handling and shortcuts; WifiSecurityActivity's four-step scan and how it stops when left; and
 * WifiConnectActivity's sorted, searchable network list and its connect action. Wi-Fi state comes
 * from Robolectric's shadow WifiManager, while the screens learn of changes through system
 * broadcasts. The broadcast helper idles the main looper so registered receivers have run before
 * any assertion. The scan tests wait in real time through TestSupport.waitFor.
 */
package com.syvolor.screenmirroring.Screenmiror.activities;

import static com.syvolor.screenmirroring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.syvolor.screenmirroring.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so without idling the assertions would read the views
        // before the broadcast was handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wifiStateChanged(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    /**
     * ScanResult's fields are public, so an entry can be built directly with only SSID, BSSID and
     * level set; level is a signal strength in dBm, so -40 is stronger than -70.
     */
    private static ScanResult network(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    @Test
    public void wifiSwitchEnableButtonBroadcastsAndRows() {
        ActivityController<WifiActivity> controller = Robolectric.buildActivity(WifiActivity.class).setup();
        WifiActivity activity = controller.get();
        WifiManager wifi = activity.wifiManager;
        CheckBox wifiSwitch = activity.findViewById(R.id.wifiSwitch);
        View status = activity.findViewById(R.id.statusLayout);
        assertTrue(wifiSwitch.isChecked());

        wifiSwitch.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, status.getVisibility());
        activity.findViewById(R.id.enableButton).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.GONE, status.getVisibility());

        // The test changes the manager and then sends the matching broadcast itself, so the screen
        // is updated by its receiver while the manager already agrees; disabled shows the status
        // layout, and enabled hides it again.
        wifi.setWifiEnabled(false);
        wifiStateChanged(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(wifiSwitch.isChecked());
        assertEquals(View.VISIBLE, status.getVisibility());
        wifi.setWifiEnabled(true);
        wifiStateChanged(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(wifiSwitch.isChecked());
        assertEquals(View.GONE, status.getVisibility());

        // A non-zero connectionState is planted so the assertion below can show that opening the
        // Wi-Fi settings resets this shared static to 0.
        WifiConnectActivity.connectionState = 2;
        activity.findViewById(R.id.settingsLayout).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, WifiConnectActivity.connectionState);
        activity.findViewById(R.id.securityLayout).performClick();
        assertEquals(WifiSecurityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        View icon = activity.findViewById(R.id.wifiIcon);
        // After destroy, the icon's alpha must stay fixed over 200 ms of looper time, showing that
        // its animation no longer runs once the screen is gone.
        controller.pause().stop().destroy();
        float alpha = icon.getAlpha();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(alpha, icon.getAlpha(), 0f);
    }

    @Test
    public void securityScanTicksTheFourStepsAndFinishes() throws Exception {
        WifiSecurityActivity activity = Robolectric.buildActivity(WifiSecurityActivity.class).setup().get();
        waitFor(() -> activity.scanDone);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step1Layout).getVisibility());
        // The second step appears after the first is ticked, and its own tick is not yet shown, so
        // the steps advance one at a time.
        waitFor(() -> activity.findViewById(R.id.step2Layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step1Check).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.step2Check).getVisibility());
        // Finishing comes only after all four checks are shown and the circle has reached 100.
        waitFor(activity::isFinishing);
        for (int id : new int[]{R.id.step1Check, R.id.step2Check, R.id.step3Check, R.id.step4Check}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(100, ((CircleProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        // Waiting 300 ms more and idling lets any late tick run; progressTicks staying at 100
        // shows the ticking stops at the end instead of going past it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, activity.progressTicks);
    }

    @Test
    public void securityScanStopsOnBack() throws Exception {
        WifiSecurityActivity activity = Robolectric.buildActivity(WifiSecurityActivity.class).setup().get();
        CircleProgressBar progress = activity.findViewById(R.id.progressBar);
        // Waiting for some progress makes sure the scan is running when back is pressed.
        waitFor(() -> progress.getProgress() > 0);
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        // The progress read at the moment of finishing must not move over the next 400 ms, so the
        // back button stops the ticks as well as finishing.
        int stopped = progress.getProgress();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, progress.getProgress());

        // A second activity covers the system back press followed by the full pause, stop and
        // destroy sequence, where the tick counter must also freeze.
        ActivityController<WifiSecurityActivity> leaving = Robolectric.buildActivity(WifiSecurityActivity.class).setup();
        waitFor(() -> leaving.get().progressTicks > 0);
        leaving.get().getOnBackPressedDispatcher().onBackPressed();
        leaving.pause().stop().destroy();
        int ticks = leaving.get().progressTicks;
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, leaving.get().progressTicks);
    }

    @Test
    public void networksAreSortedSearchedAndHandedToTheConnectAction() {
        WifiConnectActivity activity = Robolectric.buildActivity(WifiConnectActivity.class).setup().get();
        TextView search = activity.findViewById(R.id.scanText);
        search.setText("ho");
        // A search is typed and cleared while the list is still empty; 600 ms of looper time lets
        // its delay pass, so the empty-list case runs before results arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        search.setText("");
        ScanResult weak = network("Cafe", "00:00:00:00:00:01", -70);
        ScanResult strong = network("Home", "00:00:00:00:00:02", -40);
        ScanResult connected = network("Office", "00:00:00:00:00:03", -60);
        shadowOf(activity.wifiManager).setScanResults(new ArrayList<>(Arrays.asList(weak, strong, connected)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(connected.BSSID);
        shadowOf(activity.wifiManager).setConnectionInfo(info);
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = activity.findViewById(R.id.listView);
        // The connected network comes first, then the rest by level from strongest: Office (BSSID
        // matches the connection), Home at -40, Cafe at -70, even though Office's -60 lies between
        // the other two.
        assertEquals(Arrays.asList("Office", "Home", "Cafe"), ssids(list));

        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED)));
        // After a CONNECTED network-state broadcast, the first row, which holds the connected
        // network, shows wifi_connected; getView with no recycled view builds the row fresh.
        TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.wifiState);
        assertEquals(activity.getString(R.string.wifi_connected), state.getText().toString());

        search.setText("ho");
        // The filter waits before applying: 400 ms after typing the list still holds all three,
        // and by 600 ms it has narrowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, list.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Only Home matches "ho", which shows the match ignores case; Office and Cafe don't
        // contain it.
        assertEquals(Arrays.asList("Home"), ssids(list));

        list.performItemClick(null, 0, 0);
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.syvolor.screenmirroring.action.CONNECT_OR_EDIT", connect.getAction());
        // assertSame shows that the clicked row's own ScanResult object is the one put in the
        // HOTSPOT extra.
        assertSame(strong, connect.getParcelableExtra("com.syvolor.screenmirroring.extra.HOTSPOT"));

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, and the screen answers the failed start with toast_connection_fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.toast_connection_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casts each adapter item to ScanResult, so it only works while the list holds ScanResults.
     */
    private static ArrayList<String> ssids(ListView list) {
        ArrayList<String> ssids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ssids.add(((ScanResult) list.getItemAtPosition(i)).SSID);
        }
        return ssids;
    }
}
