/*
 * Shows the YouTube embed page for the "id" extra in a WebView with JavaScript on. Back starts
 * MainActivity afresh and closes this screen.
 */
package com.telrira.bigoreplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video named by the "id" extra in YouTube's embed player.
 */
public class YoutubeActivity extends Activity {
    /**
     * MainActivity finishes itself before opening this screen, so leaving starts a new one.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(YoutubeActivity.this, MainActivity.class);
        // PlayTest checks that the started MainActivity carries referer "youtube".
        i.putExtra("referer", "youtube");
        startActivity(i);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_layout);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing "id" extra is concatenated as the text "null".
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id"));
    }
}
