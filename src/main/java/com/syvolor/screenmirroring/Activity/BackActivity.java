/*
 * Shows the exit screen from a cached JSON app list and refreshes that cache. onCreate draws what
 * is cached at once; when a network is active it fetches the list on a background thread, stores
 * the reply under "exit_json" and redraws on the UI thread. The three lists are filled together,
 * so one grid position indexes the same app in each.
 */
package com.syvolor.screenmirroring.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolor.screenmirroring.Adapter.AppList_Adapter;
import com.syvolor.screenmirroring.R;
import com.syvolor.screenmirroring.Utility.CallAPI;
import com.syvolor.screenmirroring.Utility.Glob;
import com.syvolor.screenmirroring.gcm_notification.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The exit screen: the exit app list ("exit_json", fetched and cached while online) and the
 * question whether to leave. Yes ends the app; no goes back to the start screen.
 */
public class BackActivity extends AppCompatActivity {
    /**
     * Parallel lists: index i of urls, icons and names describes one app, and the click listener
     * reads urls by grid position.
     */
    private final ArrayList<String> urls = new ArrayList<>();
    private final ArrayList<String> icons = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private PreferencesUtils pref;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        pref = PreferencesUtils.getInstance(this);
        gridView = findViewById(R.id.exit_grid);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            } catch (ActivityNotFoundException e) {
                // Nothing can open the link.
            }
        });
        // finishAffinity closes this activity and those below it in the task, so no screen of the
        // app is left to return to.
        findViewById(R.id.yes).setOnClickListener(v -> finishAffinity());
        findViewById(R.id.no).setOnClickListener(v -> {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        });
        // Drawn before the fetch, so the cached list shows offline and while the request runs.
        showExitApps();
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnectedOrConnecting()) {
            // With an empty query the URL is base_url + "exit_12/" + appID; only a 2xx reply is
            // cached, and a failure leaves the old cache in place.
            CallAPI.callGet("", "exit_12/" + Glob.appID, true, new CallAPI.ResultCallBack() {
                public void onCancelled() {
                }

                public void onSuccess(int code, String body) {
                    pref.setPrefString("exit_json", body);
                    // onSuccess runs on CallAPI's worker thread, so the grid is touched only
                    // through runOnUiThread.
                    runOnUiThread(BackActivity.this::showExitApps);
                }

                public void onFailure(int code, String body) {
                }
            });
        }
    }

    /** Shows the cached list; a list that cannot be read leaves the grid as it was. */
    private void showExitApps() {
        String json = pref.getPrefString("exit_json");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A reply without a "data" array throws here, before the lists are cleared, so the
            // grid keeps its previous contents.
            JSONArray data = new JSONObject(json).getJSONArray("data");
            urls.clear();
            icons.clear();
            names.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                names.add(app.getString("application_name"));
                urls.add(app.getString("application_link"));
                icons.add("http://appcatalog.example/images/" + app.getString("icon"));
            }
            gridView.setAdapter(new AppList_Adapter(this, urls, icons, names));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
