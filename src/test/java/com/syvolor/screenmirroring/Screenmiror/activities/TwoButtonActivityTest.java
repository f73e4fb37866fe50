/*
 * Robolectric tests for TwoButtonActivity: its two buttons, the toolbar menu's premium, feedback,
 * privacy, share and about items, and the back-twice exit that returns a result to StartActivity.
 * Each test gets a freshly set-up activity from the field initialisers. The helpers idle the main
 * looper before reading started intents or the menu, so posted work has run. Ownership of
 * REMOVE_ADS is set through StoreBilling's static call and reset after every test.
 */
package com.syvolor.screenmirroring.Screenmiror.activities;

import static com.syvolor.screenmirroring.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import java.time.Duration;

import androidx.appcompat.widget.Toolbar;

import billing.StoreBilling;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.syvolor.screenmirroring.Activity.StartActivity;
import com.syvolor.screenmirroring.Activity.WebActivity;
import com.syvolor.screenmirroring.R;
import com.syvolor.screenmirroring.Utility.Glob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TwoButtonActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with its own created, started
     * and resumed activity.
     */
    private final ActivityController<TwoButtonActivity> controller =
            Robolectric.buildActivity(TwoButtonActivity.class).setup();
    private final TwoButtonActivity activity = controller.get();

    @After
    public void tearDown() {
        // The ownership is not tied to this activity, so a test that marks REMOVE_ADS owned would
        // otherwise leave later tests seeing a paid app.
        StoreBilling.setOwned(AppUtils.REMOVE_ADS, false);
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric removes the intent it returns, so consecutive calls see successive starts;
        // null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Menu menu() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any pending menu invalidation rebuild the toolbar's items before they
        // are inspected.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsRecordTheNavigationAndOpenTheWifiScreens() {
        activity.findViewById(R.id.buttonSingleMain).performClick();
        assertEquals(WifiConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.buttonMain).performClick();
        assertEquals(WifiActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The counter in the app_utils preferences went up once per button press, giving 2.
        assertEquals(2, activity.getSharedPreferences("app_utils", 0).getInt("navigation_count", 0));
    }

    @Test
    public void menuOffersRemoveAdsUntilPaid() {
        assertTrue(menu().findItem(R.id.item_remove_ads).isVisible());
        assertEquals(activity.getString(R.string.main_menu_status), menu().findItem(R.id.item_status).getTitle());
        // Unpaid, the remove-ads item answers with a purchase_unavailable toast and the status
        // item shows the premium_offer dialog.
        shadowOf(activity).clickMenuItem(R.id.item_remove_ads);
        assertEquals(activity.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.item_status);
        assertEquals(activity.getString(R.string.premium_offer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(AppUtils.isPremium());

        StoreBilling.setOwned(AppUtils.REMOVE_ADS, true);
        // The pause and resume cycle gives the activity its chance to pick up the new ownership
        // before the menu is read again; after it the remove-ads item is hidden and the status
        // item reads as premium.
        controller.pause().resume();
        assertFalse(menu().findItem(R.id.item_remove_ads).isVisible());
        assertEquals(activity.getString(R.string.main_menu_premium), menu().findItem(R.id.item_status).getTitle());
        shadowOf(activity).clickMenuItem(R.id.item_status);
        assertEquals(activity.getString(R.string.premium_owned), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void menuFeedbackPrivacyShareAndAbout() {
        shadowOf(activity).clickMenuItem(R.id.item_feedback);
        // The extra idle lets the feedback dialog show before its latest instance is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        clickPositive();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // An empty message is refused with a toast and starts nothing.
        assertNull(nextStarted());
        shadowOf(activity).clickMenuItem(R.id.item_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("Works well");
        clickPositive();
        // The started intent is a chooser whose EXTRA_INTENT carries a SENDTO mailto intent to
        // feedback_email, with the typed text as its body.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.item_privacy_policy);
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.item_share_this_app);
        // Sharing also wraps its intent in a chooser, and the shared text includes Glob.app_link.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Glob.app_link));
        shadowOf(activity).clickMenuItem(R.id.item_about);
        assertEquals(activity.getString(R.string.about_version, "1.0"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backAsksThenLeavesWithinTwoSecondsAndTheStartScreenRates() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start.findViewById(R.id.gallery).performClick();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        // The intent StartActivity started for result builds the main screen, so finishing it
        // produces the result StartActivity is waiting for.
        TwoButtonActivity main = Robolectric.buildActivity(TwoButtonActivity.class, intent).setup().get();

        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Three seconds is beyond the two-second window, so the next back press only shows the
        // prompt again; the press after it falls inside the window and finishes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());

        // Handing the finished screen's result code back to StartActivity makes it show a
        // RatingDialog.
        shadowOf(start).receiveResult(intent, shadowOf(main).getResultCode(), null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }
}
