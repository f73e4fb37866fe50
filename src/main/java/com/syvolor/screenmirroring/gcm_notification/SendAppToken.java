/*
 * In doInBackground it reads or creates a random UUID token under "app_token", then sends it
 * through CallAPI with async false. The request therefore runs on the task's own background thread
 * and blocks it until the reply comes. The outcome is only logged.
 */
package com.syvolor.screenmirroring.gcm_notification;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.syvolor.screenmirroring.Utility.CallAPI;

import java.util.UUID;

/**
 * Sends this install's token, with the app key given to execute, to the app server. The token is
 * made on the first send and kept in the preferences.
 */
public class SendAppToken extends AsyncTask<String, Void, Void> {
    private final Context context;

    public SendAppToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        PreferencesUtils pref = PreferencesUtils.getInstance(context);
        String token = pref.getPrefString("app_token");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            // Stored before the send, so a failed send reuses the same token the next time.
            pref.setPrefString("app_token", token);
        }
        // params[0] is encoded so that slashes or spaces stay inside one path segment; execute
        // must be given at least one argument, or this line throws.
        CallAPI.callGet("", "token/" + Uri.encode(params[0]) + "/" + token, false, new CallAPI.ResultCallBack() {
            public void onCancelled() {
            }

            public void onSuccess(int code, String body) {
                Log.d("SendAppToken", "token sent");
            }

            public void onFailure(int code, String body) {
                Log.e("SendAppToken", "token not sent: " + code + " " + body);
            }
        });
        return null;
    }
}
