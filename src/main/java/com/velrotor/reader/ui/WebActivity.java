/*
 * Opens a URL in a full-screen WebView. The title and whether JavaScript runs are passed as intent
 * extras by start, and onCreate reads the same three keys back, so the two must stay in step.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

/**
 * A web page shown in the app, under its title.
 */
public class WebActivity extends AppCompatActivity {
    private static final String EXTRA_JAVASCRIPT = "javascript";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static void start(boolean javaScriptEnabled, FragmentActivity activity, String url, String title) {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra(EXTRA_JAVASCRIPT, javaScriptEnabled)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = new WebView(this);
        // Without the extra, JavaScript stays off.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JAVASCRIPT, false));
        // Links the page opens stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The WebView's state is not saved, so a recreated activity loads the page again from the
        // URL.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
