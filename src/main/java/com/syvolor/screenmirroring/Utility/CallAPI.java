/*
 * Performs GET requests against Glob.base_url and reports through a three-method callback. callGet
 * builds the URL and picks the thread; get opens the connection, reads the body from the normal or
 * error stream by status, and chooses success or failure. read drains a stream into a UTF-8
 * string, and nothing here ever calls onCancelled.
 */
package com.syvolor.screenmirroring.Utility;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the app server at Glob.base_url.
 */
public class CallAPI {

    public interface ResultCallBack {
        void onCancelled();

        void onSuccess(int code, String body);

        void onFailure(int code, String body);
    }

    /**
     * GETs Glob.base_url + path, with query appended after "?" when it is not empty. With async the
     * request runs on a thread of its own, otherwise on the caller's. onSuccess gets a 2xx reply;
     * onFailure any other reply, or code -1 and the message when the request fails.
     */
    public static void callGet(String query, String path, boolean async, ResultCallBack callBack) {
        // For example, path "exit_12/12" with query "" gives base_url + "exit_12/12", and query
        // "a=1" adds "?a=1"; the query is appended unencoded.
        String url = Glob.base_url + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
        Runnable call = () -> get(url, callBack);
        if (async) {
            // A new thread per call, and the callback runs on it, so callers must move UI work to
            // the main thread.
            new Thread(call).start();
        } else {
            call.run();
        }
    }

    private static void get(String url, ResultCallBack callBack) {
        int code;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                code = connection.getResponseCode();
                // From 400 up the body comes on the error stream, because getInputStream throws
                // for those codes.
                body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // getMessage may be null, and String.valueOf turns that into "null".
            callBack.onFailure(-1, String.valueOf(e.getMessage()));
            return;
        }
        // Any code outside 200 to 299 that gets here, such as a 3xx not followed, goes to
        // onFailure with its body.
        if (code >= 200 && code < 300) {
            callBack.onSuccess(code, body);
        } else {
            callBack.onFailure(code, body);
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream gives null when there is no error body, which becomes "".
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
