/*
 * Shows the page at Glob.privacy_link in a WebView that fills the activity.
 */
package com.syvolor.screenmirroring.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolor.screenmirroring.Utility.Glob;

/**
 * The privacy policy page.
 */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps redirects and clicked links loading inside this WebView
        // instead of opening another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Glob.privacy_link);
    }
}
