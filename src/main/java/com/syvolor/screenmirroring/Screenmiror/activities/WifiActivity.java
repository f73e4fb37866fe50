package com.syvolor.screenmirroring.Screenmiror.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.syvolor.screenmirroring.R;

import utils.AppUtils;

public class WifiActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and used as the launch context for the security screen.
     */
    Context context;
    WifiManager wifiManager;
    Handler handler;
    private CheckBox wifiSwitch;
    private RelativeLayout settingsLayout,securityLayout;
    private Button enableButton;
    private RelativeLayout statusLayout;
    private ImageView backButton,wifiIcon;
    /**
     * Codes accepted by setStatusVisibility: showCode makes the status panel visible and hideCode
     * removes it from the layout.
     */
    final int showCode = 101;
    final int hideCode = 100;

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override public void handleOnBackPressed() { exitActivity(); }
    };

    /**
     * Pulses the icon's alpha in steps of 0.05 every 80 ms. Direction flips once alpha drops below
     * 0.2 or rises above 1.0, so it swings about 0.15 to 1.05, roughly 36 ticks (about 2.9 s) per
     * full cycle. The runnable reposts itself on each tick until onDestroy removes it.
     */
    private void startPulse() {
        // Kept in a field so onDestroy can remove the pending pulse tick.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            float alpha = 0.5f;
            boolean rising = false;
            @Override public void run() {
                wifiIcon.setAlpha(alpha);
                if (alpha < 0.2f) rising = true;
                if (alpha > 1.0f) rising = false;
                alpha = rising ? alpha + 0.05f : alpha - 0.05f;
                handler.postDelayed(this, 80);
            }
        }, 80);
    }

    /**
     * Wires each interactive view to this activity's onClick. Must run after setContentView and
     * before updateWifiState, which reads the switch and the security layout.
     */
    private void bindViews() {
        wifiIcon = findViewById(R.id.wifiIcon);
        securityLayout = findViewById(R.id.securityLayout);
        securityLayout.setOnClickListener(this);
        settingsLayout = findViewById(R.id.settingsLayout);
        settingsLayout.setOnClickListener(this);
        enableButton = findViewById(R.id.enableButton);
        enableButton.setOnClickListener(this);
        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.setOnClickListener(this);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        wifiSwitch = findViewById(R.id.wifiSwitch);
        wifiSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Security
            case R.id.securityLayout:
                Intent intent = new Intent(context, WifiSecurityActivity.class);
                startActivity(intent);
                break;

            // Settings
            case R.id.settingsLayout:
                // AppUtils.prepareWifi runs before the system Wi-Fi settings screen opens.
                // FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
                AppUtils.prepareWifi();
                Intent intent2 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;

            // Enable
            case R.id.enableButton:
                // Hides the panel at once instead of waiting for the state broadcast. The receiver
                // hides it again when WIFI_STATE_ENABLED arrives.
                setStatusVisibility(hideCode);
                wifiManager.setWifiEnabled(true);
                break;

            case R.id.wifiSwitch:
                // The checkbox has already toggled by the time the click arrives, so isChecked
                // gives the requested new state. Checked turns the radio on and hides the panel;
                // unchecked turns it off and shows the panel.
                if (wifiSwitch.isChecked()) {
                    setStatusVisibility(hideCode);
                    wifiManager.setWifiEnabled(true);
                } else {
                    setStatusVisibility(showCode);
                    wifiManager.setWifiEnabled(false);
                }
                break;

            case R.id.backButton:
                exitActivity();
                break;
        }
    }

    private void exitActivity() {
        AppUtils.trackNavigation(this);
        finish();
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Re-enables the security entry 2 seconds after scan results arrive. The delay is
                // posted on a new Handler bound to the thread the receiver runs on.
                new Handler().postDelayed(this::enableStatusLayout, 2000);
            }

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // -1 is the fallback when the extra is missing. It matches neither case and
                // changes nothing, and the same holds for the transitional enabling and disabling
                // states.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        setStatusVisibility(hideCode);
                        updateWifiState();
                        // Asks for a fresh scan once the radio is up, so scan-result broadcasts
                        // follow.
                        wifiManager.startScan();
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        setStatusVisibility(showCode);
                        updateWifiState();
                        break;
                }
            }
        }

        private void enableStatusLayout() {
            securityLayout.setEnabled(true);
        }
    };

    public void setStatusVisibility(int code) {
        switch (code) {
            // Codes other than these two leave the panel's visibility unchanged.
            case hideCode: statusLayout.setVisibility(View.GONE); break;
            case showCode: statusLayout.setVisibility(View.VISIBLE); break;
        }
    }

    public void updateWifiState() {
        // Syncs the switch with the radio and enables the security entry in both branches. When
        // Wi-Fi is on, the receiver is also registered for scan results.
        if (wifiManager.isWifiEnabled()) {
            securityLayout.setEnabled(true);
            wifiSwitch.setChecked(true);
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } else {
            securityLayout.setEnabled(true);
            wifiSwitch.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        context = this;

        bindViews();

        // Uses the application context for the system service, so the manager is not tied to this
        // activity instance.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        startPulse();
        updateWifiState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, which ends the
        // pulse loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so no Wi-Fi broadcasts reach the screen while
        // it is paused.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered twice, once per action filter. A scan is then requested
        // so results arrive soon after the screen shows.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        wifiManager.startScan();
    }
}
