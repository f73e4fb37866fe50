package com.syvolor.screenmirroring.Screenmiror.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.syvolor.screenmirroring.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapters.WifiListAdapter;

public class WifiConnectActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ImageButton backButton;
    private AutoCompleteTextView searchField;
    private ListView listView;
    private Context context;

    /**
     * Written by the receiver on network state changes: 1 while connecting, 2 once connected.
     * Being static, it is shared across instances and readable from other classes.
     */
    public static int connectionState;
    public static int statusFlag;
    /**
     * 1 sorts scan results by signal level, strongest first. 2 sorts them by SSID. Any other value
     * keeps the order the system returned.
     */
    public int sortMode = 1;

    public WifiManager wifiManager;
    public List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Holds the most recent filtered list. Only refreshTask assigns it.
     */
    public List<ScanResult> filteredResults;
    public WifiInfo connectionInfo;

    public Handler handler;
    public Runnable refreshTask;
    WifiListAdapter adapter;

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override public void handleOnBackPressed() { finish(); }
    };

    private void bindViews() {
        backButton = findViewById(R.id.backButton);
        searchField = findViewById(R.id.scanText);
        listView = findViewById(R.id.listView);
        backButton.setOnClickListener(this);
        searchField.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Case-insensitive substring match on SSID that keeps scan order. scanResults stays empty
     * until the first scan broadcast. toUpperCase uses the default locale.
     */
    public List<ScanResult> filterResults(String pattern) {
        List<ScanResult> list = new ArrayList<>();
        pattern = pattern.toUpperCase();
        for (int i = 0; i < scanResults.size(); i++) {
            if (scanResults.get(i).SSID.toUpperCase().contains(pattern)) {
                list.add(scanResults.get(i));
            }
        }
        return list;
    }

    /**
     * Must run before any scan broadcast or text change, because both post refreshTask on this
     * handler. An empty or whitespace-only search shows every result; anything else shows the
     * filtered copy. Example: ' home ' trims to 'home', is upper-cased to 'HOME', and keeps an
     * SSID such as 'MyHome5G'.
     */
    public void setupRefresh() {
        handler = new Handler();
        refreshTask = () -> {
            String pattern = searchField.getText().toString().trim();
            if (pattern.isEmpty()) {
                adapter.updateList(scanResults);
            } else {
                filteredResults = filterResults(pattern);
                adapter.updateList(filteredResults);
            }
            adapter.notifyDataSetChanged();
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Casts the adapter item to ScanResult, so the adapter must return ScanResult objects.
        connectToHotspot(this, (ScanResult) parent.getItemAtPosition(pos));
    }

    public void connectToHotspot(Context context, ScanResult scanResult) {
        // Implicit intent resolved by action string, carrying the ScanResult as a Parcelable
        // extra. If no activity handles the action, a long toast is shown instead of an exception
        // escaping.
        Intent intent = new Intent("com.syvolor.screenmirroring.action.CONNECT_OR_EDIT");
        intent.putExtra("com.syvolor.screenmirroring.extra.HOTSPOT", scanResult);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_connection_fail,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Debounce: any pending refresh is removed first, so a burst of keystrokes yields a single
     * refresh 500 ms after the last one.
     */
    public void scheduleRefresh(long delay) {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, delay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is when window features get fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_connect_finder);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        context = this;

        bindViews();

        // The adapter and refreshTask exist before the text listener is attached, so a text change
        // never posts a null task or hits a null adapter.
        adapter = new WifiListAdapter(this);

        wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        listView.setAdapter(adapter);

        setupRefresh();

        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) { }
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scheduleRefresh(500);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        wifiManager.startScan();
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Replaces the list that filterResults and refreshTask read from. The sort below
                // works in place on this returned list.
                scanResults = wifiManager.getScanResults();
                if (sortMode == 1) {
                    Collections.sort(scanResults, this::compareByLevel);
                } else if (sortMode == 2){
                    Collections.sort(scanResults, this::compareBySsid);
                }
                connectionInfo = wifiManager.getConnectionInfo();
                // A null BSSID means nothing is connected, so the sorted order stands. Otherwise
                // the matching entry moves to index 0. For [A, B, C] with C connected, i = 2
                // removes C and inserts it to give [C, A, B].
                if (connectionInfo.getBSSID() != null) {
                    for (int i = 0; i < scanResults.size(); i++) {
                        if (connectionInfo.getBSSID().equals(scanResults.get(i).BSSID)) {
                            ScanResult scanResult = scanResults.get(i);
                            scanResults.remove(i);
                            scanResults.add(0, scanResult);
                        }
                    }
                }

                // Posted instead of run directly, so it goes through the same handler as the
                // debounced search refresh.
                handler.post(refreshTask);
                // Queues another scan five seconds after each result. While the receiver stays
                // registered, that keeps a scan-result cycle going.
                new Handler().postDelayed(this::rescan, 5000);
            }

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Only the enabled state triggers a scan. -1 and any other state are ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiManager.startScan();
                        break;
                }
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.CONNECTING.equals(networkInfo.getState())) {
                    Log.d("debugging", "Wifi Connecting");
                    connectionState = 1;
                } else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                    Log.d("debugging", "Wifi Connected");
                    connectionState = 2;
                }
                // Redraws after any network state broadcast, so rows can pick up the new
                // connectionState. States other than connecting and connected leave the value as
                // it was.
                adapter.notifyDataSetChanged();
            }

        }

        private void rescan() { wifiManager.startScan(); }

        private int compareByLevel(ScanResult s1, ScanResult s2) {
            // Descending by level: a -40 dBm access point sorts ahead of a -70 dBm one, and equal
            // levels compare as 0.
            return (s1.level > s2.level) ? -1 : (s1.level == s2.level ? 0 : 1);
        }

        private int compareBySsid(ScanResult s1, ScanResult s2) {
            // Compares case-insensitively first, and uses the case-sensitive comparison only to
            // break ties, so 'home' and 'Home' still get a fixed order.
            int c = String.CASE_INSENSITIVE_ORDER.compare(s1.SSID, s2.SSID);
            return (c == 0) ? s1.SSID.compareTo(s2.SSID) : c;
        }
    };
}
