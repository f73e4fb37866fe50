/*
 * Drives a screen that lists other apps in a grid, shows Facebook native and interstitial ads and
 * an AdMob interstitial, and routes buttons and a popup menu to the store, a share chooser, a web
 * page and the next screen. onCreate registers the app token once and binds views. It then calls
 * setAppInList, which uses the saved fetch time to choose between showMoreApps, which parses
 * cached JSON from PreferencesUtils, and callApiForApplist, which fetches on a worker thread and
 * re-enters setAppInList on success. Parsed entries live in three static lists shared by index
 * with the grid adapter and the item click handler. Storage permission is requested at runtime
 * before callnext opens TwoButtonActivity, whose cancelled return opens the rating dialog.
 */
package com.syvolor.screenmirroring.Activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.syvolor.screenmirroring.Screenmiror.activities.TwoButtonActivity;
import com.syvolor.screenmirroring.Adapter.AppList_Adapter;
import com.syvolor.screenmirroring.Utility.CallAPI;
import com.syvolor.screenmirroring.Utility.Glob;
import com.syvolor.screenmirroring.gcm_notification.PreferencesUtils;
import com.syvolor.screenmirroring.gcm_notification.SendAppToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is registered as a View.OnClickListener, but its onClick is empty; each button gets
 * its own anonymous listener in bindView and onCreate.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * The three static lists are parallel: index i in each describes the same app. showMoreApps
     * clears and refills all three together, and the grid click handler reads listUrl by the
     * clicked position. Being static, they outlive this activity instance.
     */
    public static ArrayList listIcon = new ArrayList();
    public static ArrayList listName = new ArrayList();
    public static ArrayList listUrl = new ArrayList();
    /**
     * This is the preferences file named after the package, which holds only the "gm" token flag.
     * It is separate from the PreferencesUtils store in pref.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefsEditor;
    ImageView popupmenu;
    private ImageView btnGallery;
    private ImageView btn_rate;
    private ImageView btnmore;
 private int count;
    private String gmState;
    private int index = 0;
    PreferencesUtils pref;
    /**
     * setAppInList fills these two fields. totalHours is the whole number of hours since the last
     * fetch, truncated: 5 h 59 min gives 5.
     */
    private long diffMills = 0;
    private int totalHours = 0;
    /**
     * Becomes true on the first successful fetch. showMoreApps checks it so that a cached reply
     * with no data triggers at most one more fetch.
     */
    boolean isAlreadyCall = false;
    private boolean dataAvailable = false;

    /**
     * Stays true for two seconds after a first Back press in the offline, no-exit-data case. A
     * second press in that window exits.
     */
    boolean exitPending =  false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;
    private LinearLayout adView;
    private LinearLayout adViewLayout;
    private LinearLayout banner_layout;
    private ImageView privacy_policy;
    NativeAd nativeAd;
    private static final int MY_REQUEST_CODE = 3;
    private static final int MY_REQUEST_CODE2 = 4;
    GridView gridView;
    private LinearLayout nativeAdContainer;
    LinearLayout listLayout;

    /**
     * Looks up the grid, its container and the header buttons, and attaches listeners. It must run
     * before setAppInList, because showMoreApps uses gridView and listLayout.
     */
    private void bindView() {
        this.listLayout = this.findViewById(2131296389);
        this.gridView = this.findViewById(2131296365);
        this.btnmore = this.findViewById(2131296297);
        this.privacy_policy = this.findViewById(2131296423);
        this.btn_rate = this.findViewById(2131296299);
        this.btn_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (StartActivity.this.isOnline()) {
                    StartActivity.this.gotoStore();
                } else {
                    Toast.makeText(StartActivity.this, "Chek Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.btnmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Glob.acc_link is read at click time, so it reflects any "ac_link" value that
                // showMoreApps copied from the cached JSON after binding.
                Uri uri = Uri.parse(Glob.acc_link);
                Intent intent = new Intent("android.intent.action.VIEW", uri);

                try {
                    StartActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });
        this.btnGallery = this.findViewById(2131296296);
        this.btnGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Below API 23 permissions are granted at install, so no runtime check is made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || StartActivity.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    StartActivity.this.openGallery();
                } else if (StartActivity.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    StartActivity.this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                }

            }
        });
    }

    /**
     * Fetches the app list with CallAPI.callGet on a new thread, using the path "main_12/" plus
     * Glob.appID. Failure and cancellation do nothing, so isAlreadyCall stays false and the cache
     * is left as it was.
     */
    private void callApiForApplist() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                CallAPI.callGet("", "main_12/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    public void onCancelled() {
                    }

                    public void onSuccess(int Code, String Response) {
                        // The flag is set before parsing. If the reply has an empty "data" array,
                        // showMoreApps then does not start another fetch.
                        StartActivity.this.isAlreadyCall = true;
                        System.out.println("Response-" + Response);
                        System.out.println("Code-" + Code);
                        // The raw reply is cached first and the time saved after it. When
                        // setAppInList runs again, the age is 0 hours, so it goes to showMoreApps
                        // and parses this reply.
                        StartActivity.this.pref.setPrefString("splash1_json", Response);
                        StartActivity.this.saveSplashTime();
                        StartActivity.this.setAppInList();
                    }

                    public void onFailure(int Code, String Response) {
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Opens TwoButtonActivity with request code 0 and then shows the Facebook interstitial if one
     * has finished loading. The returned result is handled in onActivityResult.
     */
    private void callnext() {
        this.startActivityForResult(new Intent(this, TwoButtonActivity.class), 0);
        this.showFBInterstitial();
    }

    /**
     * Builds the view for a loaded native ad. unregisterView detaches the ad from any earlier
     * views. Each call inflates a new layout into nativeAdContainer and inserts the AdChoices view
     * at index 0 of its own container. Only the title and the call-to-action button are registered
     * as clickable. When the ad has no call to action, INVISIBLE still reserves the button's
     * space.
     */
    final void inflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        this.nativeAdContainer = this.findViewById(2131296400);
        LayoutInflater inflater = LayoutInflater.from(this);
        this.adView = (LinearLayout) inflater.inflate(2131427363, this.nativeAdContainer, false);
        this.nativeAdContainer.addView(this.adView);
        LinearLayout adChoicesContainer = this.findViewById(2131296282);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        AdIconView nativeAdIcon = this.adView.findViewById(2131296401);
        TextView nativeAdTitle = this.adView.findViewById(2131296405);
        MediaView nativeAdMedia = this.adView.findViewById(2131296402);
        TextView nativeAdSocialContext = this.adView.findViewById(2131296403);
        TextView nativeAdBody = this.adView.findViewById(2131296398);
        TextView sponsoredLabel = this.adView.findViewById(2131296404);
        Button nativeAdCallToAction = this.adView.findViewById(2131296399);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        ArrayList clickableViews = new ArrayList();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(this.adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Asks for a new AdMob ad with a default request. It is called once from onCreate and again
     * from onAdClosed, so a fresh ad loads after each dismissal.
     */
    final void loadAdmobAd() {
        AdRequest adRequest = (new AdRequest.Builder()).build();
        this.mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * The ad unit id comes from a string resource. Errors are only logged; the other callbacks are
     * empty, so nothing waits on this load.
     */
    private void loadFBInterstitialAd() {
        // A new interstitial object is created on every resume and replaces the previous one,
        // which is destroyed first.
        if (this.interstitialAdFB != null) {
            this.interstitialAdFB.destroy();
        }
        this.interstitialAdFB = new InterstitialAd(this, this.getResources().getString(2131623971));
        this.interstitialAdFB.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
                Log.e("Native ad ", "Native ad " + adError.getErrorMessage());
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAdFB.loadAd();
    }

    /**
     * When online, the banner layout is made INVISIBLE, which overrides the GONE set in onCreate,
     * and the native container is shown before loading. When offline, the banner shows and the
     * container is GONE, taking no space.
     */
    private void loadFbNativeAd() {
        this.banner_layout = this.findViewById(2131296291);
        this.nativeAdContainer = this.findViewById(2131296400);
        if (this.isOnline()) {
            this.banner_layout.setVisibility(View.INVISIBLE);
            this.nativeAdContainer.setVisibility(View.VISIBLE);
            this.nativeAd = new NativeAd(this, this.getString(2131623974));
            this.nativeAd.setAdListener(new NativeAdListener() {
                public void onMediaDownloaded(Ad ad) {
                    Log.e(TAG, "Native ad finished downloading all assets.");
                }

                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
                }

                public void onAdLoaded(Ad ad) {
                    // The identity check makes sure that only the NativeAd currently held in the
                    // field is inflated, so a callback from a replaced instance is ignored.
                    if (StartActivity.this.nativeAd != null && StartActivity.this.nativeAd == ad) {
                        StartActivity.this.inflateAd(StartActivity.this.nativeAd);
                    }
                }

                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Native ad clicked!");
                }

                public void onLoggingImpression(Ad ad) {
                    Log.d(TAG, "Native ad impression logged!");
                }
            });
            this.nativeAd.loadAd();
        } else {
            this.banner_layout.setVisibility(View.VISIBLE);
            this.nativeAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the Glob.acc_link URL, as the more-apps button does. The popup menu calls it only when
     * online.
     */
    final void moreapp() {
        Uri uri = Uri.parse(Glob.acc_link);
        Intent intent = new Intent("android.intent.action.VIEW", uri);

        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Repeats the permission check from the gallery button. It calls callnext when permission is
     * held or not needed; otherwise it requests the permission with code 1.
     */
    final void openGallery() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.callnext();
        } else if (this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            this.callnext();
        } else if (this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
        }

    }

    private void openRateDialog() {
        // The threshold of 3 stars is passed to the rating library. The submit listener is empty,
        // so feedback text is not used here.
        RatingDialog ratingDialog = (new RatingDialog.Builder(this)).threshold(3.0F).ratingBarColor(2131099695).onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            public void onFormSubmitted(String feedback) {
            }
        }).build();
        ratingDialog.show();
    }

    // Uses the cached app list unless it is at least 6 hours old (or offline), otherwise fetches it again.
    final void setAppInList() {
        // Now and the saved time are both formatted with this pattern at one-second precision, so
        // the difference is in whole seconds. For example, saved 10:00:00 and now 15:59:59 on the
        // same day gives 21599000 ms, and dividing by 3600000 gives 5 hours, so the cache is used.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedSplash1Date = df.format(c.getTime());
        String prefSplash1Date = this.pref.getPrefString("time_of_get_app_splash");

        try {
            Date d1 = df.parse(formattedSplash1Date);
            Date d2 = df.parse(prefSplash1Date);
            this.diffMills = d1.getTime() - d2.getTime();
            this.totalHours = (int) (this.diffMills / 3600000L);
        } catch (Exception e) {
            e.printStackTrace();
            this.totalHours = 0;
        }

        // When offline, the cache is always used. A negative age, which happens when the clock is
        // set back, takes the fetch path: minus 2 hours is below 0.
        if (this.totalHours >= 0 && this.totalHours < 6 || !this.isOnline()) {
            this.showMoreApps();
        } else {
            this.callApiForApplist();
        }

    }

    // "gm" is "0" until the app token has been sent once, then "1".
    private void setStoreToken() {
        // This runs before pref is assigned in onCreate, so it reads its own preferences file
        // directly. commit writes synchronously before the value is read back.
        sharedPrefs = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        this.gmState = sharedPrefs.getString("gm", "");
        if (this.gmState.equals("")) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            this.gmState = sharedPrefs.getString("gm", "");
        }

        if (this.isOnline() && this.gmState.equals("0")) {
            try {
                (new SendAppToken(this.getApplicationContext())).execute(new String[]{this.getString(2131623966)});
                // "gm" becomes "1" as soon as the task is started, without waiting for its result.
                // An exception from starting the task is swallowed and leaves "gm" at "0", so a
                // later launch tries again.
                prefsEditor = sharedPrefs.edit();
                prefsEditor.putString("gm", "1");
                prefsEditor.commit();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Each call decodes a drawable and inserts it into MediaStore as a new image. It then shares
     * the returned content URI together with Glob.app_link as text, through a chooser.
     */
    final void share() {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("image/*");
        sendIntent.putExtra("android.intent.extra.TEXT", Glob.app_link);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), 2131230812);
        String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), icon, null, null);
        Uri imageUri = Uri.parse(path);
        sendIntent.putExtra("android.intent.extra.STREAM", imageUri);
        this.startActivity(Intent.createChooser(sendIntent, "Share Image using"));
    }

    /**
     * The closed callback reloads the ad, so the same instance can be shown again after each
     * dismissal.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getString(2131623973));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                StartActivity.this.loadAdmobAd();
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }
        });
        return mInterstitialAd;
    }

    /**
     * Shows the ad only if it has already loaded; otherwise it returns without showing anything or
     * waiting.
     */
    private void showAdmobInterstitial() {
        if (this.mInterstitialAdMob != null && this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob.show();
        }

    }

    private void showFBInterstitial() {
        if (this.interstitialAdFB != null && this.interstitialAdFB.isAdLoaded()) {
            this.interstitialAdFB.show();
        }

    }

    private void showMoreApps() {
        // optString returns an empty string for a missing key, so the isEmpty checks below keep
        // the current Glob values whenever a field is absent or empty.
        String appsStringSplash1 = this.pref.getPrefString("splash1_json");
        if (!TextUtils.isEmpty(appsStringSplash1)) {
            try {
                JSONObject jsonObj = new JSONObject(appsStringSplash1);
                if (jsonObj.optString("ac_link") != null && !TextUtils.isEmpty(jsonObj.optString("ac_link"))) {
                    Glob.acc_link = jsonObj.optString("ac_link");
                }

                if (jsonObj.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObj.optString("privacy_link"))) {
                    Glob.privacy_link = jsonObj.optString("privacy_link");
                }

                if (jsonObj.optString("banner_ad") != null && !TextUtils.isEmpty(jsonObj.optString("banner_ad"))) {
                    // The banner and full-screen image fields, and each app icon below, hold file
                    // names that are appended to a fixed image base URL.
                    Glob.banner_image = "http://appcatalog.example/images/" + jsonObj.optString("banner_ad");
                }

                if (jsonObj.optString("banner_link") != null && !TextUtils.isEmpty(jsonObj.optString("banner_link"))) {
                    Glob.banner_link = jsonObj.optString("banner_link");
                }

                if (jsonObj.optString("fullscr_ad") != null && !TextUtils.isEmpty(jsonObj.optString("fullscr_ad"))) {
                    Glob.interstitial_image = "http://appcatalog.example/images/" + jsonObj.optString("fullscr_ad");
                }

                if (jsonObj.optString("fullscr_link") != null && !TextUtils.isEmpty(jsonObj.optString("fullscr_link"))) {
                    Glob.interstitial_link = jsonObj.optString("fullscr_link");
                }

                // getJSONArray throws when "data" is missing. The catch below then leaves the
                // lists and the grid unchanged.
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                // The lists are rebuilt only for a non-empty array. For example, three entries
                // give three items in each list, in reply order. An empty array leaves the
                // previous static contents in place.
                if (jsonArray.length() != 0) {
                    this.dataAvailable = true;
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();

                    for (int i1 = 0; i1 < jsonArray.length(); ++i1) {
                        JSONObject object = jsonArray.getJSONObject(i1);
                        // getString throws if an entry lacks a field. The loop then stops, the
                        // entries added before it stay in the lists, and no adapter is set.
                        String appName = object.getString("application_name");
                        String appLink = object.getString("application_link");
                        String nIcon = object.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + nIcon);
                        listIcon.add("http://appcatalog.example/images/" + nIcon);
                        listName.add(appName);
                        listUrl.add(appLink);
                    }

                    final AppList_Adapter adapter = new AppList_Adapter(this, listUrl, listIcon, listName);
                    // The adapter is attached inside runOnUiThread, so the view changes happen on
                    // the main thread whichever thread reached this point.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listLayout.setVisibility(View.VISIBLE);
                            gridView.setAdapter(adapter);
                        }
                    });
                }else if(!isAlreadyCall) {
                    // A cached reply that parses but has an empty "data" array starts a fetch only
                    // if none has succeeded yet on this screen.
                    this.callApiForApplist();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!this.isAlreadyCall) {
            // With no cached JSON at all, the list is fetched regardless of the age check, once
            // per screen: an empty reply is cached too and must not start another fetch.
            this.callApiForApplist();
        }

        // The listener is replaced on every call. It maps the clicked position to listUrl, which
        // lines up with the adapter because both were filled in the same loop.
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = Uri.parse((String) StartActivity.listUrl.get(position));
                Intent intent = new Intent("android.intent.action.VIEW", uri);

                try {
                    StartActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(StartActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Stores the current time in the same pattern that setAppInList parses. Changing one pattern
     * without the other would make every age check fail to parse and count as 0 hours.
     */
    final void saveSplashTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedSplash1Date = df.format(c.getTime());
        this.pref.setPrefString("time_of_get_app_splash", formattedSplash1Date);
    }

    public void gotoStore() {
        // The market scheme opens this package's own store listing. When no app handles it, the
        // toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent("android.intent.action.VIEW", uri);

        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    public boolean isOnline() {
        // "connectivity" is the ConnectivityManager service name. A network that is still
        // connecting also counts as online.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService("connectivity");
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The request code is not checked. callnext is the only caller of startActivityForResult in
     * this class, so any result here comes from TwoButtonActivity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is the value delivered when the started activity finishes without
        // setting a result. That opens the rating dialog.
        switch (resultCode) {
            case RESULT_CANCELED:
                this.openRateDialog();
            default:
        }
    }

    public void onBackPressed() {
        // If exit data is cached or the device is online, Back opens BackActivity and finishes
        // this screen.
        String appsStringSplash1 = this.pref.getPrefString("exit_json");
        if (TextUtils.isEmpty(appsStringSplash1) && !this.isOnline()) {
            // Example: a first press at 0 s sets the flag and shows the toast. A second press at
            // 1.5 s exits. A second press at 2.5 s finds the flag reset and shows the toast again.
            if(exitPending) {
                super.onBackPressed();
            }else {
                exitPending = true;
                Toast.makeText(this,"Please click BACK again to exit",Toast.LENGTH_SHORT).show();
                // The Handler is created on the main thread, so the reset runs there too, on the
                // same thread as onBackPressed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                },2000);
            }
        } else {
            this.startActivity(new Intent(this, BackActivity.class));
            this.finish();
        }

    }

    public void onClick(View v) {
    }

    /**
     * The order matters. pref must be set before setAppInList reads through it, and bindView must
     * run before it because showMoreApps uses the grid views. setStoreToken does not depend on
     * pref.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427357);
        this.setStoreToken();
        this.pref = PreferencesUtils.getInstance(this);
        this.banner_layout = this.findViewById(2131296291);
        this.bindView();
        this.setAppInList();
        // When online, the banner is hidden and the Facebook native ad is requested. When offline,
        // the banner stays visible and no native ad is loaded.
        if (this.isOnline()) {
            this.banner_layout.setVisibility(View.GONE);
            this.loadFbNativeAd();
        } else {
            this.banner_layout.setVisibility(View.VISIBLE);
        }

        // The AdMob interstitial is created and loaded once per activity. After that it reloads
        // only when closed.
        this.mInterstitialAdMob = this.createAdmobInterstitial();
        this.loadAdmobAd();
        this.popupmenu = this.findViewById(2131296422);
        this.popupmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is built anew on each tap. Its item ids map to the more-apps link,
                // WebActivity, the store page and share, with a toast when offline for the first
                // two.
                PopupMenu popup = new PopupMenu(StartActivity.this, StartActivity.this.popupmenu);
                popup.getMenuInflater().inflate(2131492864, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 2131296396:
                                if (StartActivity.this.isOnline()) {
                                    StartActivity.this.moreapp();
                                    return true;
                                }
                                Toast.makeText(StartActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                                return true;
                            case 2131296423:
                                if (StartActivity.this.isOnline()) {
                                    StartActivity.this.startActivity(new Intent(StartActivity.this.getApplicationContext(), WebActivity.class));
                                    return true;
                                }
                                Toast.makeText(StartActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                                return true;
                            case 2131296429:
                                StartActivity.this.gotoStore();
                                return true;
                            case 2131296455:
                                // When below API 23 or with permission held, control reaches
                                // share() and then falls into the default case, which returns
                                // true.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (StartActivity.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                        if (StartActivity.this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                            // MY_REQUEST_CODE has no case in
                                            // onRequestPermissionsResult, so granting here does
                                            // not start the share. The item must be picked again.
                                            StartActivity.this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, MY_REQUEST_CODE);
                                            return true;
                                        }
                                        return true;
                                    }
                                }
                                StartActivity.this.share();
                            default:
                                return true;
                        }
                    }
                });
                popup.show();
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Code 1 comes from the gallery button and openGallery. On grant the next screen
                // opens; on denial the request repeats while the permission is still missing and
                // the system still shows its dialog (not after "don't ask again"). An interrupted
                // request delivers no results and is not repeated.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.callnext();
                } else if (grantResults.length > 0 && this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        && this.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                }
        }

    }

    /**
     * Because the interstitial is reloaded on every resume, callnext shows the ad requested during
     * the most recent resume, and only if it has finished loading.
     */
    protected void onResume() {
        super.onResume();
        this.loadFBInterstitialAd();
    }
}
