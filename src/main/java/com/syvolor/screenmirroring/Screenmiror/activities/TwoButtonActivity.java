/*
 * Home screen with two buttons and an options menu. One button opens the connect-finder screen and
 * the other opens the Wi-Fi status screen; menu entries hand off to AppUtils and ActionHelper. The
 * menu items are captured when the options menu is inflated and refreshed on each resume, so their
 * visibility and title follow AppUtils.isPremium() whenever the activity returns to the
 * foreground. Back presses go through a dispatcher callback that finishes the activity only when
 * AppUtils.confirmExit returns true.
 */
package com.syvolor.screenmirroring.Screenmiror.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvolor.screenmirroring.R;

import helpers.ActionHelper;

import io.reactivex.disposables.CompositeDisposable;

import utils.AppUtils;

public class TwoButtonActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Disposed in onDestroy before the superclass teardown runs.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Captured in onCreateOptionsMenu and null until the menu is first created. onResume can run
     * before that point, which is why updateMenu checks for null.
     */
    private MenuItem removeAdsItem;
    private MenuItem statusItem;

    TextView mainButton, settingButton;

    /**
     * Enabled from construction and registered against this activity's lifecycle in onCreate, so
     * the system back gesture goes to confirmExit instead of finishing directly.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override public void handleOnBackPressed() {
            confirmExit();
        }
    };

    /**
     * Re-applies the premium state to an existing menu. Remove-ads is hidden for premium users,
     * and the status item switches between the premium and status titles, the same way
     * onCreateOptionsMenu sets them.
     */
    private void updateMenu() {
        if (removeAdsItem != null) {
            removeAdsItem.setVisible(!AppUtils.isPremium());
        }
        if (statusItem != null) {
            statusItem.setTitle(getString(
                    AppUtils.isPremium() ? R.string.main_menu_premium : R.string.main_menu_status));
        }
    }

    private void setupButtons() {
        mainButton = findViewById(R.id.buttonSingleMain);
        mainButton.setOnClickListener(this);

        settingButton = findViewById(R.id.buttonMain);
        settingButton.setOnClickListener(this);
    }

    private void confirmExit() {
        // When AppUtils.confirmExit returns false the activity stays open.
        if (AppUtils.confirmExit(this)) {
            finish();
        }

    }


    private void openMain() {
        startActivity(new Intent(this, WifiConnectActivity.class));
    }

    private void openSettings() {
        startActivity(new Intent(this, WifiActivity.class));
    }

    @Override
    public void onClick(View view) {
        // Both buttons record the navigation with AppUtils.trackNavigation before starting the
        // next activity. Clicks from any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.buttonSingleMain:
                AppUtils.trackNavigation(this);
                openMain();
                break;
            case R.id.buttonMain:
                AppUtils.trackNavigation(this);
                openSettings();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_buttons);
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Empty title, so the toolbar shows no text.
        setTitle("");

        setupButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        removeAdsItem = menu.findItem(R.id.item_remove_ads);
        removeAdsItem.setVisible(!AppUtils.isPremium());
        statusItem    = menu.findItem(R.id.item_status);
        statusItem.setTitle(getString(
                AppUtils.isPremium() ? R.string.main_menu_premium : R.string.main_menu_status));
        return true;
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item returns true and is reported as handled, including ids that match no case.
        switch (item.getItemId()) {
            case R.id.item_feedback:
                AppUtils.showFeedback(getSupportFragmentManager());
                break;
            case R.id.item_privacy_policy:
                AppUtils.openPrivacy(this);
                break;
            case R.id.item_share_this_app:
                AppUtils.shareApp(this);
                break;
            case R.id.item_about:
                ActionHelper.openAbout(this);
                break;
            case R.id.item_status:
                AppUtils.openPremium(this);
                break;
            case R.id.item_remove_ads:
                AppUtils.openPurchase(this, AppUtils.REMOVE_ADS);
                break;

        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so the menu reflects premium changes made while
        // another screen was showing.
        updateMenu();
    }
}
